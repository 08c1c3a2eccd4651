/*
 * Defines what the edit screen asks of its presenter: attach with the action's id and name,
 * index-based edits to groups and times, then save, along with feeding the reminder list.
 */
package ui.actions.edit

import app.actionreminder.ReminderGroup
import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime

interface ActionEditPresenterContract : ItemPresenter<ItemBinder<ReminderGroup>> {
    fun attach(view: ActionEditView, id: String, name: String)
    fun detach()
    fun setName(value: String)
    fun setReminderTime(time: LocalTime, timeIndex: Int, groupIndex: Int)
    fun addReminderTime(groupIndex: Int)
    fun removeReminderTime(timeIndex: Int, groupIndex: Int)
    fun toggleDay(day: DayOfWeek, groupIndex: Int)
    fun addReminder()
    fun removeReminder(groupIndex: Int)
    fun saveClicked()
}
