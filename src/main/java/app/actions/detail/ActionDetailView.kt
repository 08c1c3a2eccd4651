/*
 * Commands a presenter issues to the action detail screen: filling in name, completion, categories
 * and reminder text, toggling the stop-tracking button, reminders card and header action, showing
 * messages and a confirm dialog, and opening the chart or editor. The fragment turns each command
 * into a no-op when its target view is absent.
 */
package app.actions.detail

import app.summary.SummaryCard
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ActionDetailView : InternalNameProvider {

    fun setName(name: String)

    fun setCompletion(completion: SummaryCard)

    fun showCategories(categories: List<Category>)

    fun setReminderTimes(times: String)

    fun openEditor(actionId: String, name: String)

    fun setProgressVisible(visible: Boolean)

    fun dismissDialog()

    fun showStopTrackingButton()

    fun setReminderDaysLabel(label: String)

    fun setReminderDays(days: String)

    fun setRemindersTitle(title: String)

    fun hideStopTrackingButton()

    fun openTypedAction(actionId: String, name: String, type: String)

    fun showRemindersCard()

    fun setReminderTimesLabel(label: String)

    fun setCategoriesTitle(title: String)

    fun hideRemindersCard()

    fun refreshCompletion()

    fun showMessage(message: String)

    fun showConfirmDialog(title: String, message: String)

    fun setHeaderActionVisible(visible: Boolean)

}
