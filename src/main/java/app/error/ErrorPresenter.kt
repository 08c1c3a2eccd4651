/*
 * Drives the error dialog through the view. attach stores the error context and sets the support
 * button label with the localized company name. The okay click closes the view. The support click
 * opens a feedback dialog whose subject is the generic error message formatted with that context.
 */
package app.error

import app.data.DataManager
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

class ErrorPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ErrorView>(dataManager, i18n, dispatcher), ErrorContract {

    /**
     * Stays empty until attach runs, so a support request made before attach formats an empty
     * context into the subject.
     */
    private var context: String = ""

    override fun onOkayClicked() {
        // The safe call makes this do nothing when no view is set.
        view?.close()
    }

    override fun onSupportRequested() {
        // The error context is formatted into the text sent as the feedback subject.
        val content = localize(R.string.genericErrorMessage, mapOf("context" to context))
        view?.showFeedbackDialog(
            localize(R.string.supportRequestTitle),
            extra = localize(R.string.supportRequestAdditionalInformation),
            subject = content,
            sentMessage = localize(R.string.supportRequestSubmitted),
            submitAlways = true
        )
    }

    override fun attach(view: ErrorView, context: String) {
        super.attach(view)
        this.context = context
        // Runs on every attach, so the support label is set again each time the dialog is shown.
        view.setContactLabel(
            localize(R.string.contactCompanySupportButton, mapOf("company" to localize(R.string.company_name)))
        )
    }
}
