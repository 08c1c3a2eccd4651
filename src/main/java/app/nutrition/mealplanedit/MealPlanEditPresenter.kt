/*
 * Defines the presenter contract: the fragment attaches it with a view and plan id on resume and
 * detaches it on pause. Through ItemPresenter it serves the occasion rows.
 */
package app.nutrition.mealplanedit

import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import mealplan.save.MealPlanItemListener
import mealplan.save.MealPlanOccasionItem

interface MealPlanEditPresenter: ItemPresenter<ItemBinder<MealPlanOccasionItem>>, MealPlanItemListener {
    fun attach(view: MealPlanEditView, containerId: String)
    fun detach()
    fun save()
    fun changeName(name: String)
    fun saveMealItem(
        itemId: String,
        brand: String,
        name: String,
        servingQty: Double,
        servingUnit: String,
        calories: Double,
        occasion: String
    )

}
