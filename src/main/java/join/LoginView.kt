/*
 * Declares everything a login presenter can ask of its screen: moving between splash, welcome,
 * form, prompt, legal and onboarding screens, marking single fields invalid, and reporting
 * account, network, server or maintenance states.
 */
package join

import app.common.data.SelectOption
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

/**
 * Implementers must also provide an internal name, a loading indicator and error handling, because
 * the interface extends those three base types.
 */
interface LoginView : InternalNameProvider, LoadingIndicator, ErrorHandler {
    fun showSplash()
    fun showWelcome()

    fun navigateToDashboard()

    fun showBiometricPrompt()
    fun showPinPrompt()

    fun showLoginForm()
    fun setLoginEnabled(enabled: Boolean)
    fun showEmailError(message: String)
    fun showPasswordError(message: String)
    fun showOrganizationPicker()
    fun showUsernameError(message: String)
    fun showLoginSuccess()

    /**
     * Unlike showLoginSuccess, this passes the full LoginResponse through to the view.
     */
    fun onLoginSucceeded(response: LoginResponse)

    fun showAccountLocked()
    fun showSessionExpired()
    fun showNoNetwork()
    fun showServerError(message: String)
    fun showDefaultError()

    /**
     * Carries the e-mail and password of the attempt along with the error, so the landing screen
     * can log in again.
     */
    fun showLoginError(error: LoginErrorResponse, email: String, password: String)

    fun showSupportContact()
    fun showTwoFactorSent()
    fun showMessage(message: String)
    fun showMfaPrompt()
    fun showRecoveryOptions()

    fun showForgotPassword()

    /**
     * logoUrl defaults to null, so the organization can be shown by its message alone.
     */
    fun showOrgInfo(message: String, logoUrl: String? = null)
    /**
     * Takes the errors as SelectOption pairs with String values rather than as a single message.
     */
    fun showErrors(errorList: List<SelectOption<String>>)
    fun showRegionError(message: String)

    fun hideKeyboard()
    fun showRegisterScreen()
    fun showSignUpScreen()
    fun showTermsDialog()
    fun showPasswordReset()
    fun showDocuments(documents: List<Document>)

    fun showLegalNotice()
    fun showPolicy()
    fun showDisclaimer()
    fun showConsent()
    fun showOnboarding()

    fun showMaintenance()
    fun showTokenRefresh()

}
