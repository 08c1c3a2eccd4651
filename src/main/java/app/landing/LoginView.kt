package app.landing

import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse

/**
 * Contract between the landing screen and its login flow: deep links, login results, document
 * acceptance and foreground refreshes go through here.
 */
interface LoginView {
    fun showRecoveryPrompt(email: String?, code: String?)
    fun showVerifyPrompt(title: String, message: String)
    fun attach(view: JoinScreenView, isRooted: Boolean)
    fun isLoginInProgress(): Boolean
    fun showMessage(documentId: String)
    fun showLoginError(email: String?, code: String?)
    fun showSocialLogin(email: String?, invitationCode: String?)
    fun showLoginProgress()
    fun documentsAccepted()
    fun onLoginStarted()
    fun onLoginRetry()
    fun onLoginSuccess(response: LoginResponse)
    fun foregroundEntered()
    /**
     * The e-mail and password are those of the attempt; both default to null. The agreement-
     * required path needs them to log in again once the documents are accepted.
     */
    fun onLoginError(resp: LoginErrorResponse,
                     email: String? = null,
                     password: String? = null)

    fun detach()
}
