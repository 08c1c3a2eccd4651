/*
 * Lists what the presenter may do to the details screen: fill fields, mark the due date overdue,
 * show or hide the checkbox and delete button, show a message or confirm dialog, and close. It
 * also carries the name and loading contracts it extends.
 */
package todo

import org.threeten.bp.LocalDate
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface TodoDetailsView: InternalNameProvider, LoadingIndicator {
    fun setCompleted(completed: Boolean)
    fun setDueDate(date: LocalDate?)
    fun setDueDateOverdue(overdue: Boolean)
    fun setText(text: String)
    fun setInstructions(text: String)
    fun setNotes(notes: String)
    fun closeScreen()
    fun showMessage(message: String)
    /**
     * The fragment tracks only the latest dialog; confirming it reports back through the
     * presenter's onDialogDismissed.
     */
    fun showConfirmDialog(title: String, message: String)
    fun dismissDialog()
    fun hideCompletedCheckbox()
    fun showDeleteButton()
    fun hideDeleteButton()
    fun showCompletedCheckbox()
}
