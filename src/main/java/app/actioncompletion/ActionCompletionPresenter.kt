package app.actioncompletion

/**
 * Presenter contract for the completion dialog.
 */
interface ActionCompletionPresenter {
    fun onCreateActionClicked()

    fun detach()
    fun attach(view: ActionCompletionView)
}
