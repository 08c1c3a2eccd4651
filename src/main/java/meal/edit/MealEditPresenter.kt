/*
 * Presenter contract for the meal edit screen: the view attaches with a meal id and detaches
 * later, and forwards user actions and received items here.
 */
package meal.edit

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import events.AnalyticsEvent

interface MealEditPresenter : ItemClickPresenter<ItemBinder<AnalyticsEvent>> {

    fun attachView(view: MealEditView, mealId: String)

    fun addMealItem(
        itemId: String,
        name: String,
        servingQty: Double,
        servingUnit: String,
        calories: Double
    )

    fun detach()

    fun onAddClicked()

    fun onNameChanged(name: String)

    fun onSaveClicked()
}
