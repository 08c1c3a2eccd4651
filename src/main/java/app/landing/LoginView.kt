package app.landing

import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse

/**
 * Contract between the login flow and its screen. showLoginProgress and hideLoginProgress show and
 * hide progress.
 */
interface LoginView {
    fun showRecoveryPrompt(title: String, message: String)
    fun showVerifyPrompt(title: String, message: String)
    fun attachJoinScreen(view: JoinScreenView, showLoading: Boolean)
    fun isLoginInProgress(): Boolean
    fun showMessage(message: String)
    fun showLoginError(title: String, message: String)
    fun showSocialLogin(provider: String, email: String)
    fun showLoginProgress()
    fun hideLoginProgress()
    fun onLoginStarted()
    fun onLoginRetry()
    fun onLoginSuccess(response: LoginResponse)
    fun onLoginCancelled()
    /**
     * The response and both defaults may be null. The defaults let callers pass only the response.
     */
    fun loginResponseReceived(response: LoginErrorResponse?,
                              defaultTitle: String? = null,
                              defaultMessage: String? = null)

    fun detach()
}
