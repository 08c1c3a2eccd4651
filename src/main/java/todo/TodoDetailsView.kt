package todo

import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface TodoDetailsView: InternalNameProvider, LoadingIndicator {
    fun setCompleted(completed: Boolean)
    fun setDueDate(date: zf.d?)
    fun setDueDateOverdue(overdue: Boolean)
    fun setText(text: String)
    fun setInstructions(text: String)
    fun setNotes(notes: String)
    fun closeScreen()
    fun showMessage(message: String)
    /**
     * The fragment tracks only the latest dialog; closing it by any route reports back through the
     * presenter's onDialogDismissed.
     */
    fun showConfirmDialog(title: String, message: String)
    fun dismissDialog()
    fun hideCompletedCheckbox()
    fun showDeleteButton()
    fun hideDeleteButton()
    fun showCompletedCheckbox()
}
