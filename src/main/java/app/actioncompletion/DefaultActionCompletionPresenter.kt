/*
 * Presenter for the completion dialog: it forwards a create-action click to the attached view, and
 * does nothing while view is null.
 */
package app.actioncompletion

import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher

class DefaultActionCompletionPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<ActionCompletionView>(dataManager, i18n, dispatcher),
    ActionCompletionPresenter {

    override fun onCreateActionClicked() {
        view?.navigateToCreateAction()
    }
}
