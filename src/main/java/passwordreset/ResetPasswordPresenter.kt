package passwordreset

import passwordinput.PasswordValidationResult

/**
 * Receives user events forwarded by the fragment. The fragment calls attachView only when it has
 * arguments, passing an email and code that may each be null.
 */
interface ResetPasswordPresenter {

    /**
     * Attach presenter to view
     *
     * @param view View that is to be used by presenter
     * @param resetEmail Email for the password reset, if any
     * @param resetCode Code for the password reset, if any
     */
    fun attachView(view: ResetPasswordView, resetEmail: String?, resetCode: String?)

    /**
     * The password text changed
     *
     * @param password New password
     */
    fun onPasswordChanged(password: String)

    /**
     * The password has been validated
     * @param validationResult The new password validation
     */
    fun onPasswordValidated(validationResult: PasswordValidationResult)

    /**
     * Resend email button clicked
     */
    fun onResendEmailClicked()

    /**
     * Reset password submit button clicked
     */
    fun onResetPasswordClicked()

    /**
     * Go to sign in button clicked
     */
    fun onReturnToSignInClicked()

    /**
     * Contact support button clicked
     */
    fun onContactSupportClicked()
}
