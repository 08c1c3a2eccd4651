/*
 * Receives the details screen's events: attach with an optional entry id, field edits, clicks and
 * dialog result, then detach.
 */
package todo

import org.threeten.bp.LocalDate

interface TodoDetailsPresenter {
    fun onViewAttached(view: TodoDetailsView, entryId: String?)
    fun onSaveClicked()
    fun onDeleteClicked()
    fun onDialogDismissed()
    fun detach()
    fun onTextChanged(text: String)
    fun onNotesChanged(notes: String)
    fun onDueDateChanged(date: LocalDate)
    fun onCompletedChanged(completed: Boolean)
}
