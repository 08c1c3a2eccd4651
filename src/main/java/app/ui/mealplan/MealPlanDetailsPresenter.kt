/*
 * Presenter contract: attach and detach with the view and ids, three button clicks, and occasion
 * item callbacks.
 */
package app.ui.mealplan

import mealplan.save.MealPlanItemListener

interface MealPlanDetailsPresenter : MealPlanItemListener {
    fun attach(view: MealPlanDetailsView, entryDate: String, mealPlanId: String)
    fun detach()
    
    fun onAddClick()
    fun onDeleteClick()
    fun onEditClick()
}
