/*
 * Declares the calls a login screen makes into its presenter: attachView binds a LoginView with an
 * optional prefilled username and password and an auto-login flag, detach unbinds it, and each
 * remaining method relays one field change, tap, result or lifecycle start.
 */
package join

import passwordinput.PasswordValidationResult
import org.threeten.bp.LocalDate

interface LoginPresenter {
    fun attachView(view: LoginView, username: String?, password: String?, autoLogin: Boolean)
    fun detach()

    fun onEmailChanged(email: String?)
    fun onPhoneChanged(number: String)
    fun onPasswordChanged(password: String)
    fun onUsernameChanged(value: String)
    fun onOrganizationChanged(value: String)
    fun onDeviceIdChanged(value: String)
    fun onMfaCodeChanged(value: String)
    fun onLoginClicked()
    fun onForgotPasswordClicked()
    fun onSessionReceived(result: PasswordValidationResult)

    fun onUserDataLoaded(userData: LocalDate)

    fun onRegionSelected(value: String)
    fun onRetryClicked()
    fun onSignOutClicked()

    fun onPinEntered(pin: String)

    fun onStart()

}
