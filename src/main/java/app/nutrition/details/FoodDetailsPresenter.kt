package app.nutrition.details

import org.threeten.bp.LocalTime

interface FoodDetailsPresenter {

    fun saveClicked()

    fun setTime(value: LocalTime)

    /**
     * Takes the serving unit picked in the unit selector.
     */
    fun setTitle(value: String)

    /**
     * Takes the serving quantity typed in the quantity input.
     */
    fun setCalories(value: Double)

    /**
     * Only itemId is required; every other field defaults to null and may be omitted.
     */
    fun attach(
        view: FoodDetailsView,
        itemId: String,
        occasionName: String? = null,
        date: String? = null,
        logId: String? = null,
        mealId: String? = null,
        mealPlanId: String? = null
    )

    fun detach()

    fun deleteClicked()

    fun favoriteClicked()

    fun addClicked()


}
