package app.actioncompletion

/**
 * Presenter contract for the completion dialog. attachView accepts a null view.
 */
interface ActionCompletionPresenter {
    fun onCreateActionClicked()

    fun detach()
    fun attachView(view: ActionCompletionView?)
}
