/*
 * Drives a password reset screen. attachView stores the email and token for the screen, and
 * onPasswordChanged keeps the latest typed password; submit sends all three in a confirm request.
 * Resend asks for a new reset email for the stored address. Each network call runs in a coroutine
 * started with launch: the matching loading flag is set before launch and cleared in both the
 * success and the failure branch. Until attachView runs, the fields are empty and the null-safe
 * view calls do nothing.
 */
package passwordreset

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.identity.ConfirmForgotPasswordRequest
import com.melmenex.myhealth.models.identity.ForgotPasswordRequest
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import passwordinput.PasswordValidationResult

/**
 * The user should already have a token that allows them to reset their password without knowing
 * the current password.
 */
class ResetPasswordPresenterImpl(
    private val dataManager: DataManager,
    private val localeInfo: LocaleInfo,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ResetPasswordView>(dataManager, i18n, dispatcher), ResetPasswordPresenter {

    /**
     * Set only in attachView, where a null argument becomes an empty string, and read when the
     * confirm request is built.
     */
    private var token = ""
    private var email = ""
    private var password = ""

    /**
     * A getter, so sessionStore is read again on each access rather than once at construction.
     */
    private val identity get() = dataManager.sessionStore.identity

    private suspend fun confirmForgotPassword() {
        runCatching {
            identity.confirmForgotPassword(
                ConfirmForgotPasswordRequest(
                    token,
                    email,
                    password,
                    true
                )
            ).await()
        }.onSuccess {
            // Cleared first so loading stops whichever of the branches below runs.
            view?.setSubmitLoading(false)

            // loginResponse and loginError are checked separately, so both handlers run if both
            // are set. If neither is set, only the loading state is cleared.
            it.loginResponse?.let { loginResponse ->
                view?.onLoginSucceeded(loginResponse)
                view?.showForm()
            }

            it.loginError?.let { error ->
                view?.onLoginFailed(
                    LoginErrorResponse(listOf(error)),
                    email,
                    password
                )
                view?.showForm()
            }
        }.onFailure {
            // A thrown failure replaces the form with the error views rather than reporting a
            // login error.
            view?.setSubmitLoading(false)
            view?.hideForm()
            view?.showErrorViews()
            recordEvent(ApiError(it))
        }
    }

    private suspend fun forgotPassword() {
        // Built before runCatching, so the locale is read when resend is handled, not when the
        // presenter is created.
        val request = ForgotPasswordRequest(
            localeInfo.locale,
            email
        )
        runCatching {
            identity.forgotPassword(request).await()
        }.onSuccess {
            view?.setResendLoading(false)
            view?.showMessage(localize(R.string.sendingPasswordResetEmail))
        }.onFailure {
            view?.setResendLoading(false)
            view?.showMessage(localize(R.string.resetPasswordErrorMessage))
            recordEvent(ApiError(it))
        }
    }

    /**
     * The flag is set before launching so the view updates at once; forgotPassword clears it on
     * both outcomes.
     */
    override fun onResendEmailClicked() {
        view?.setResendLoading(true)
        launch {
            forgotPassword()
        }
    }

    /**
     * The submit button follows only the most recent validation result.
     */
    override fun onPasswordValidated(result: PasswordValidationResult) {
        if (result.isValid) {
            view?.enableSubmitButton()
        } else {
            view?.disableSubmitButton()
        }
    }

    override fun onReturnToSignInClicked() {
        view?.returnToSignIn()
    }

    override fun attachView(view: ResetPasswordView, email: String?, token: String?) {
        super.attach(view)
        this.email = email ?: ""
        this.token = token ?: ""
        // The form starts shown with its error views hidden; submit stays disabled until the
        // password passes its rules.
        view.run {
            hideErrorViews()
            clearPassword()
            disableSubmitButton()
            showForm()
        }
    }

    override fun onPasswordChanged(password: String) {
        this.password = password
    }

    /**
     * The subject is the localized text, a space, then the stored email in square brackets; the
     * brackets are empty if no email was passed.
     */
    override fun onContactSupportClicked() {
        view?.let {
            it.showFeedbackDialog(
                localize(R.string.supportRequestTitle),
                extra = localize(R.string.supportRequestAdditionalInformation),
                subject = localize(R.string.troubleResettingPassword) + " [" + email + "]",
                sentMessage = localize(R.string.supportRequestSubmitted),
                submitAlways = true,
            )
        }
    }

    override fun onResetPasswordClicked() {
        // The loading flag is set before launch, and confirmForgotPassword clears it on success
        // and on failure.
        view?.setSubmitLoading(true)
        launch {
            confirmForgotPassword()
        }
    }
}
