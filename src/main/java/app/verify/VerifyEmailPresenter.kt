/*
 * Presenter for the email-verification screen. onArgumentsLoaded must run first: it attaches the
 * view, records the page visit and stores the email and code that the later resend and support
 * actions reuse. It then either shows an error that was passed in or launches the sign-up
 * confirmation. The confirmation result leads to one of four outcomes: navigating on as logged in,
 * the shared login-error display, an already-verified alert that closes the screen, or a generic
 * error message. Button handlers record a tap event before acting.
 */
package app.verify

import app.api.getErrorCode
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.identity.ConfirmSignUpRequest
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.ResendVerifyEmailRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * VerifyEmail presenter. Confirms the sign-up with the email and
 * verification code it is attached with, and handles resending the
 * verification email and contacting support.
 */
class VerifyEmailPresenter(
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<VerifyEmailView>(dataManager, i18n, dispatcher), VerifyEmailActions {

    /**
     * Holds the normalized email from onArgumentsLoaded. The resend request and the support
     * subject both read it, so they use an empty string if no email arrived.
     */
    private var email: String = ""
    private var verificationCode: String = ""

    /**
     * A getter, so each call reads the session store's current identity instead of caching it.
     */
    private val identity get() = dataManager.sessionStore.identity

    override fun onArgumentsLoaded(
        view: VerifyEmailView,
        email: String?,
        verificationCode: String?,
        error: String?,
    ) {
        // The view is attached before anything else uses it through the base presenter.
        super.attach(view)
        recordEvent(PageEnter(Page.VerifyEmail, internalName = "VerifyEmailFragment"))
        // A null argument becomes an empty string, so a confirmation is still attempted with an
        // empty username and code.
        this.email = email.orEmpty()
        this.verificationCode = verificationCode.orEmpty()
        if (error != null) {
            // An error passed in puts the screen straight into its error state.
            view.hideLoading()
            view.showError(error)
        } else {
            view.hideError()
            view.showLoading()
            // The qualified references pass the normalized fields instead of the nullable
            // parameters of the same names that shadow them here.
            launch { verifyEmail(this@VerifyEmailPresenter.email, this@VerifyEmailPresenter.verificationCode) }
        }
    }

    override fun onReturnToSignInClicked() {
        recordEvent(ButtonTap(Button.Return, page = Page.VerifyEmail))
        // Safe calls leave these handlers as no-ops when no view is attached.
        view?.closeScreen()
    }

    override fun onResendClicked() {
        recordEvent(ButtonTap(Button.Resend, page = Page.VerifyEmail))
        launch { resendVerifyEmail() }
    }

    override fun onContactSupportClicked() {
        recordEvent(ButtonTap(Button.ContactSupport, page = Page.VerifyEmail))
        view?.showFeedbackDialog(
            title = localize(R.string.supportRequestTitle),
            subject = localize(R.string.troubleVerifyingEmail) + " [$email]",
            sentMessage = localize(R.string.supportRequestSubmitted),
            extra = localize(R.string.supportRequestAdditionalInformation),
            submitAlways = true,
        )
    }

    private suspend fun resendVerifyEmail() {
        // Both branches below turn the resend spinner off again, so it clears whether the call
        // succeeds or fails.
        view?.setResendLoading(true)
        // runCatching turns any exception thrown by the request or by await into the onFailure
        // path.
        runCatching {
            identity.resendVerifyEmail(ResendVerifyEmailRequest(username = email)).await()
        }.onSuccess {
            view?.setResendLoading(false)
            view?.showMessage(localize(R.string.emailResent))
        }.onFailure {
            view?.setResendLoading(false)
            view?.showMessage(localize(R.string.somethingWentWrongResendingEmail))
            recordEvent(ApiError(it))
        }
    }

    private suspend fun verifyEmail(email: String, verificationCode: String) {
        val request = ConfirmSignUpRequest(
            confirmationCode = verificationCode,
            username = email,
        )
        runCatching {
            identity.confirmSignUp(request).await()
        }.onSuccess { response ->
            val loginResponse = response.loginResponse
            val loginError = response.loginError
            // If both fields are set, the login response takes priority. If both are null, no
            // branch runs and the view keeps its loading state.
            when {
                loginResponse != null -> {
                    view?.hideLoading()
                    view?.navigateAfterLogin(loginResponse)
                }
                loginError != null -> {
                    view?.hideLoading()
                    // The single login error is wrapped as a one-element errors list so the shared
                    // login-error display can be reused.
                    view?.showLoginError(LoginErrorResponse(errors = listOf(loginError)))
                }
            }
        }.onFailure {
            // The screen branches on the server's error code string. Only the exact value below
            // gets special handling.
            when (val errorCode = it.getErrorCode()) {
                "UserAlreadyConfirmed" -> {
                    recordEvent(PageUpdate(page = Page.VerifyEmail, internalName = "VerifyEmailFragment", errorCode = errorCode))
                    // This branch does not hide loading. Dismissing the alert closes the whole
                    // screen.
                    view?.showAlert(
                        title = localize(R.string.verifyingAlreadyVerified),
                        message = localize(R.string.userAlreadyConfirmed),
                        onClose = { view?.closeScreen() },
                    )
                }
                else -> {
                    recordEvent(PageUpdate(page = Page.VerifyEmail, internalName = "VerifyEmailFragment", errorCode = errorCode))
                    view?.hideLoading()
                    // The localized company name fills the "company" placeholder of the error
                    // message.
                    val companyName = localize(R.string.company_name)
                    view?.showError(
                        localize(
                            R.string.unableToVerifyEmailCompany,
                            mapOf("company" to companyName),
                        ),
                    )
                }
            }
            // Runs after either branch, so every failed confirmation logs an ApiError as well as
            // its page update.
            recordEvent(ApiError(it))
        }
    }
}
