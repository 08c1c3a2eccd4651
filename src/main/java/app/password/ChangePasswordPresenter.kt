/*
 * Keeps the form's state (both passwords, the keep-signed-in flag and the last validation result)
 * and turns it into view updates and a password-change request. Submit is enabled only while the
 * old password is non-empty and the new one last validated. A click shows loading and launches
 * changePassword. That method sends the request, then either maps a failure to a localized message
 * or, on success, closes the screen or clears the session.
 */
package app.password

import app.api.IdentityApi
import app.api.getErrorCode
import app.data.DataManager
import app.prefs.PrefKey
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.user.ChangePasswordRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import passwordinput.PasswordValidationResult

class ChangePasswordPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) :
    BasePresenter<ChangePasswordView>(dataManager, i18n, dispatcher),
    ChangePasswordPresenterContract {

    private val identityManager: IdentityApi = dataManager.sessionStore.identity

    private var oldPassword = ""

    private var newPassword = ""

    /**
     * Starts as true and is only flipped by toggleKeepSignedIn. It decides both the request field
     * and what happens after success.
     */
    private var keepMeSignedIn = true

    private var passwordValid = false

    private fun getUserId() =
        prefs.getString(PrefKey.USER_ID, "")

    /**
     * Example: the old password is "a" and validation passes, so the button is enabled. If the old
     * password is then cleared, the button is disabled, even though passwordValid is still true.
     */
    private fun updateSubmitState() {
        val view = this.view
        if (oldPassword.isNotEmpty() && passwordValid) {
            view?.enableSubmitButton()
        } else {
            view?.disableSubmitButton()
        }
    }

    override fun onPasswordValidated(result: PasswordValidationResult) {
        passwordValid = result.isValid
        updateSubmitState()
    }

    override fun changePasswordClicked() {
        view?.showLoading()
        // The loading indicator is shown before the coroutine starts. Both outcomes in
        // changePassword hide it again.
        launch { changePassword() }
    }

    private suspend fun changePassword() {
        val userId = getUserId()
        val request = ChangePasswordRequest(oldPassword, newPassword, keepMeSignedIn)
        try {
            identityManager.changePassword(userId, request).await()
        } catch (error: Throwable) {
            view?.hideLoading()
            val message = when (error.getErrorCode()) {
                "InvalidPassword" -> R.string.incorrectPassword
                "PasswordPolicyViolation" -> R.string.passwordPolicyViolation
                "AndroidClientUnknownHostException" -> R.string.checkInternetConnection
                else -> R.string.somethingWentWrongChangingPassword
            }.let { localize(it) }
            view?.showError(message)
            recordEvent(ApiError(error))
            // Returning here skips the success steps below.
            return
        }
        view?.hideLoading()
        if (keepMeSignedIn) {
            view?.close()
        } else {
            // Signing out clears the stored session before navigating. Landing is then reached
            // with the task cleared.
            prefs.clearSession()
            view?.navigateToLanding()
        }
    }

    override fun onNewPasswordChanged(value: String) {
        // Unlike onOldPasswordChanged, this does not refresh the submit state. That happens when
        // onPasswordValidated delivers a result.
        newPassword = value
    }

    override fun onOldPasswordChanged(value: String) {
        oldPassword = value
        updateSubmitState()
    }

    override fun toggleKeepSignedIn() {
        keepMeSignedIn = !keepMeSignedIn
    }

}
