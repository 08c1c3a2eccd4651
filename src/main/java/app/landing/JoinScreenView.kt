/*
 * Declares what a join screen must offer its controller: loading and error display inherited from
 * the base interfaces, plus the join-specific messages, prompts, document list and options. A
 * confirmation takes callbacks for both outcomes. The title and message of showJoinScreen default
 * to null, so callers may omit them.
 */
package app.landing

import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface JoinScreenView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showJoinMessage(message: String)
    fun showJoinLoading()
    fun hideJoinLoading()
    fun showJoinError(message: String)
    fun onJoinDismissed()
    fun showJoinScreen(title: String? = null, message: String? = null)
    fun showDocuments(documents: List<Document>)
    fun showJoinDetails(title: String, message: String)
    fun showJoinConfirm(message: String, confirm: () -> Unit, cancel: () -> Unit)
    fun showJoinOptions(title: String, message: String, tenantName: String, featureMigration: Boolean)
    fun showJoinHint(title: String, email: String?)
    fun hideLoadingSpinner()
    fun showSignInPrompt(title: String, message: String)
    fun showTermsPrompt(title: String, message: String)
}
