/*
 * Defines what a presenter can tell the login screen to do: toggle field errors, the
 * forgot-password button and the token controls, show errors, go back, and report sign-in results.
 * It also takes on the members of LoadingIndicator and InternalNameProvider.
 */
package login

import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface LoginView : LoadingIndicator, InternalNameProvider {
    fun clearEmailError()

    fun disableForgotPassword()

    fun enableForgotPassword()

    fun navigateBack()

    fun hideTokenFields()

    fun showEmailLoginError(
        error: String,
        email: String,
    )

    fun showError(message: String)

    fun showInvalidEmailError()

    fun showMissingEmailError()

    fun showTokenFields()

    /**
     * The entered username and password come along with the error response, so the receiver can
     * act on the failed attempt.
     */
    fun onLoginError(
        resp: LoginErrorResponse,
        username: String,
        password: String,
    )

    fun onLoginSuccess(resp: LoginResponse)
}
