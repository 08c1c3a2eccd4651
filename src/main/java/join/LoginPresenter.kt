package join

import passwordinput.PasswordValidationResult
import zf.d_2

/**
 * Login screen presenter. Credentials passed to attachView are nullable, so it can be attached
 * with nothing prefilled.
 */
interface LoginPresenter {
    fun attachView(view: LoginView, username: String?, password: String?, autoLogin: Boolean)
    fun detach()

    fun onEmailChanged(email: String)
    fun onPhoneChanged(number: String)
    fun onPasswordChanged(password: String)
    fun onUsernameChanged(value: String)
    fun onOrganizationChanged(value: String)
    fun onDeviceIdChanged(value: String)
    fun onMfaCodeChanged(value: String)
    fun onLoginClicked()
    fun onForgotPasswordClicked()
    /**
     * The validation result is nullable and must be handled when absent.
     */
    fun onSessionReceived(result: PasswordValidationResult?)

    fun onUserDataLoaded(userData: d_2)

    fun onRegionSelected(value: String)
    fun onRetryClicked()
    fun onSignOutClicked()

    fun onPinEntered(pin: String)

    fun onStart()

}
