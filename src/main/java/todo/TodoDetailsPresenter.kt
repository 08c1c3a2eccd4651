package todo

interface TodoDetailsPresenter {
    /**
     * A null entryId is the case the fragment titles as adding a new to-do.
     */
    fun onViewAttached(view: TodoDetailsView, entryId: String?)
    fun onSaveClicked()
    fun onDeleteClicked()
    fun onDialogDismissed()
    fun detach()
    fun onTextChanged(text: String)
    fun onNotesChanged(notes: String)
    fun onDueDateChanged(date: zf.d)
    fun onCompletedChanged(completed: Boolean)
}
