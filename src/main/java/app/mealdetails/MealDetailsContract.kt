/*
 * Declares what the meal-details screen asks of its presenter: list items bound as AnalyticsEvent
 * rows, plus handlers for add, edit, delete, time changes, saveMeal and detach.
 */
package app.mealdetails

import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import events.AnalyticsEvent
import org.threeten.bp.LocalTime

interface MealDetailsContract : ItemPresenter<ItemBinder<AnalyticsEvent>> {
    fun detach()
    fun onAddClicked()
    fun onDeleteClicked()
    fun onEditClicked()
    fun onTimeChanged(time: LocalTime)
    fun saveMeal(
        view: MealDetailsView,
        occasionId: String,
        entryDate: String,
        mealId: String,
    )
}
