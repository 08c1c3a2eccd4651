package app.nutrition.details

import org.threeten.bp.LocalTime

interface DetailsView {

    fun onSave()

    fun setTime(time: LocalTime)

    fun setTitle(title: String)

    fun setCalories(calories: Double)

    /**
     * Only name is required; every other field defaults to null and may be omitted.
     */
    fun attach(
        view: FoodDetailsView,
        name: String,
        brand: String? = null,
        servingAmount: String? = null,
        servingUnit: String? = null,
        calories: String? = null,
        protein: String? = null
    )

    fun detach()

    fun onDelete()

    fun showLoading()

    fun onBack()


}
