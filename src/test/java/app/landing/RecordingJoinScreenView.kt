/*
 * Records JoinScreenView calls for the LandingActivityPresenter tests, turning each call into the
 * method name followed by its text arguments, separated by spaces, so tests compare plain string
 * lists. showDocuments and showJoinConfirm also keep what they were given, letting a test inspect
 * the shown documents or run the captured prompt actions afterwards.
 */
package app.landing

import com.melmenex.myhealth.models.common.Document
import java.util.Collections

/**
 * The landing screen as the account-entry presenters see it: records each call, and keeps the
 * confirm and cancel actions of the last "already signed in" prompt.
 */
class RecordingJoinScreenView : JoinScreenView {
    /**
     * Synchronized because calls may arrive from another thread than the one reading them.
     */
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Each showDocuments replaces the list, so after a second agreement request it holds only the
     * newest documents.
     */
    var documents: List<Document> = emptyList()
    /**
     * Stays null until the first showJoinConfirm; tests call it with !!, so running it before a
     * prompt fails the test.
     */
    var confirm: (() -> Unit)? = null
    var cancel: (() -> Unit)? = null

    override val internalName: String = "LandingActivity"

    private fun record(call: String) {
        calls.add(call)
    }

    override fun showJoinMessage(message: String) = record("showJoinMessage $message")
    override fun showJoinLoading() = record("showJoinLoading")
    override fun hideJoinLoading() = record("hideJoinLoading")
    override fun showJoinError(message: String) = record("showJoinError $message")
    override fun onJoinDismissed() = record("onJoinDismissed")
    override fun showJoinScreen(title: String?, message: String?) = record("showJoinScreen $title $message")
    override fun showDocuments(documents: List<Document>) {
        this.documents = documents
        // The ids are logged in list form, for example showDocuments [doc-consent].
        record("showDocuments ${documents.map { it.id }}")
    }
    override fun showJoinDetails(title: String, message: String) = record("showJoinDetails $title $message")
    override fun showJoinConfirm(message: String, confirm: () -> Unit, cancel: () -> Unit) {
        this.confirm = confirm
        this.cancel = cancel
        record("showJoinConfirm $message")
    }
    /**
     * Only the title is kept; message, tenantName and featureMigration never reach the log and
     * cannot be asserted from calls.
     */
    override fun showJoinOptions(title: String, message: String, tenantName: String, featureMigration: Boolean) =
        record("showJoinOptions $title")
    override fun showJoinHint(title: String, email: String?) = record("showJoinHint $title $email")
    override fun hideLoadingSpinner() = record("hideLoadingSpinner")
    override fun showSignInPrompt(title: String, message: String) = record("showSignInPrompt $title $message")
    override fun showTermsPrompt(title: String, message: String) = record("showTermsPrompt $title $message")
    override fun showGenericError(errorContext: String) = record("showGenericError $errorContext")
    override fun showLoading() = record("showLoading")
    override fun hideLoading() = record("hideLoading")
}
