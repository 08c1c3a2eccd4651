package passwordreset

import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * Screen surface driven by ResetPasswordPresenter. Visibility, loading and login outcome are all
 * pushed through here. The name and dialog hosting come from the inherited interfaces.
 */
interface ResetPasswordView: InternalNameProvider, FeedbackDialogHost {
    /**
     * Clear the password input
     */
    fun clearPassword()

    /**
     * Hide the form
     */
    fun hideForm()

    fun enableSubmitButton()

    /**
     * Hide any error views
     */
    fun hideErrorViews()

    /**
     * Leave this screen for the sign-in screen
     */
    fun returnToSignIn()

    /**
     * Show the form
     */
    fun showForm()

    fun disableSubmitButton()

    /**
     * Show any error views
     */
    fun showErrorViews()

    /**
     * Show the given message
     */
    fun showMessage(message: String)

    /**
     * Login was successful
     */
    fun onLoginSucceeded(response: LoginResponse)

    /**
     * Login failed
     *
     * @param response The login error response
     * @param username The attempted username
     * @param password The attempted password
     */
    fun onLoginFailed(response: LoginErrorResponse, username: String, password: String)

    /**
     * Set submit button to loading
     *
     * @param loading True if button should display loading, else false
     */
    fun setSubmitLoading(loading: Boolean)

    /**
     * Set resend button to loading
     *
     * @param loading True if button should display loading, else false
     */
    fun setResendLoading(loading: Boolean)
}
