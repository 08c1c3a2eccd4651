/*
 * Lists the screen operations a presenter uses to drive the actions screen: list refreshes, empty
 * and feature-disabled states, the goal card, week paging, the value and completion dialogs, and
 * navigation to the editor, all-actions, detail and goal screens. ActionsFragment implements it,
 * and every call does nothing while its view is gone.
 */
package actions

import app.actioncompletion.ActionCompletionDialog
import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalDate

interface ActionsView: InternalNameProvider {

    // region ActionsView

    fun refreshList()
    fun refreshItem(position: Int)
    fun showList()
    fun hideList()
    fun setPrineDex(value: String)
    fun hideGoal()
    fun showValueEntry(onValueEntered: (value: Double?) -> Unit)
    fun showCompletion(actionName: String, type: ActionCompletionDialog.Companion.CompletionType)
    fun setTitle(value: String)
    fun setPagerText(label: String)
    fun setDisclaimer(value: String)
    fun hideEmptyState()
    fun showEmptyState()
    fun showFeatureDisabled(title: String, message: String)
    fun showContent()
    fun showWeek(date: LocalDate)
    fun showPreviousWeek()
    fun showNextWeek()
    fun showEditor()
    fun showAllActions()
    fun showActionDetail(actionId: String, weekOf: String)
    fun showGoalDetail(goalId: String)
    fun showMessage(message: String)

    // endregion

}
