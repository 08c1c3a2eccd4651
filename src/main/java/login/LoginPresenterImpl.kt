/*
 * Runs a login screen. It keeps the typed email and password, and on sign-in it stores a base URL
 * in prefs, calls dataManager.reset, then launches a login request in a coroutine and reports the
 * result to the attached view. Token-lifetime fields are shown only for emails that pass
 * isCompanyEmail, and the lifetimes are sent for those emails and on the CICD path. A
 * forgot-password flow sends the locale and email, then turns the first returned error code into a
 * message.
 */
package login

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.identity.ForgotPasswordRequest
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.isCompanyEmail
import com.centivo.participant.R
import app.api.toLoginErrorResponse
import app.data.DataManager
import app.prefs.PrefKey
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Presenter for the login workflow.
 */
class LoginPresenterImpl(
        private val dataManager: DataManager,
        private val localeInfo: LocaleInfo,
        i18n: Localizer,
        dispatcher: CoroutineDispatcher
) : BasePresenter<LoginView>(dataManager, i18n, dispatcher), LoginPresenter {
    /**
     * Survives attach calls, unlike password, so a reattached view gets the same email back.
     */
    private var username: String = ""
    private var password: String = ""
    /**
     * These defaults change through the view callbacks and reach the request only when signIn is
     * passed them.
     */
    private var accessTokenExpiration = 3600 // 1 hour
    private var refreshTokenExpiration = 86400 * 30 // 30 days
    private val errorReporter = dataManager.analytics
    private val identity get() = dataManager.sessionStore.identity

    @Suppress("EnumEntryName")
    private enum class Environment {
        PROD, CICD
    }

    /**
     * Null expirations give a LoginRequest with null lifetimes and a null sticky flag.
     */
    private fun signIn(environment: Environment, accessExpire: Int? = null, refreshExpire: Int? = null) {
        // An empty email returns before any loading state, prefs write or reset.
        if (username.isEmpty()) {
            view?.showInvalidEmailError()
            return
        }

        view?.showLoading()

        val baseUrl = when (environment) {
            Environment.PROD -> "https://api.service.example"
            Environment.CICD -> "https://api-cicd.service.example"
        }
        // The base URL is written and reset is called on the calling thread, before the coroutine
        // starts.
        prefs.setString(PrefKey.BASE_URL, baseUrl)
        dataManager.reset()

        launch {
            login(accessExpire, refreshExpire)
        }
    }

    override fun onCicdSignInClicked() {
        signIn(Environment.CICD, accessTokenExpiration, refreshTokenExpiration)
    }

    override fun onEmailChanged(email: String) {
        username = email

        if (email.isCompanyEmail()) {
            view?.showTokenFields()
        } else {
            view?.hideTokenFields()
        }

        if (email.isNotEmpty()) {
            view?.clearEmailError()
        }
    }

    override fun onSignInClicked() {
        // Company emails send the current lifetimes, by default 3600 and 2592000 seconds; other
        // emails send none.
        if (username.isCompanyEmail()) {
            signIn(Environment.PROD, accessTokenExpiration, refreshTokenExpiration)
        } else {
            signIn(Environment.PROD)
        }
    }

    override fun onAccessTokenExpirationChanged(seconds: Int) {
        accessTokenExpiration = seconds
    }

    override fun onForgotPasswordClicked() {
        if (username.isEmpty()) {
            view?.showMissingEmailError()
            return
        }

        // Both branches of forgotPassword re-enable the button, so it stays disabled only while
        // the request is in flight.
        view?.disableForgotPassword()
        view?.showLoading()

        launch {
            forgotPassword()
        }
    }

    override fun onRefreshTokenExpirationChanged(seconds: Int) {
        refreshTokenExpiration = seconds
    }

    override fun onBackClicked() {
        view?.navigateBack()
    }

    override fun attach(view: LoginView) {
        super.attach(view)

        // Each attach clears the password but keeps the username.
        password = ""

        // Clear any email errors and show the layout for the kept username
        view.clearEmailError()
        // Re-runs the email handling so that token-field visibility and error clearing match the
        // kept username.
        onEmailChanged(username)
    }

    override fun onPasswordChanged(password: String) {
        this.password = password
    }

    private suspend fun forgotPassword() {
        val req = ForgotPasswordRequest(localeInfo.locale, username)

        // runCatching turns a failed await into a result, so the code branches on the exception
        // and nothing is thrown.
        val result = runCatching { identity.forgotPassword(req).await() }
        val error = result.exceptionOrNull()

        when (error) {
            null -> {
                view?.hideLoading()
                view?.enableForgotPassword()
                view?.showError(localize(R.string.sendingPasswordResetEmail))
            }

            else -> {
                view?.hideLoading()
                view?.enableForgotPassword()
                // If the error does not convert to a LoginErrorResponse, no message is shown, but
                // the event is still recorded.
                error.toLoginErrorResponse()?.let {
                    handleForgotPasswordError(it, req.username)
                }
                recordEvent(ApiError(error))
            }
        }

    }

    private suspend fun login(accessTokenExpiration: Int? = null, refreshTokenExpiration: Int? = null) {
        val req = LoginRequest(
                username = this.username,
                password = this.password,
                accessTokenExpirationSeconds = accessTokenExpiration,
                refreshTokenExpirationSeconds = refreshTokenExpiration,
                stickyAccessTokenExpiration = accessTokenExpiration?.let { true }
        )

        val result = runCatching { identity.login(req).await() }
        val error = result.exceptionOrNull()

        when (error) {
            null -> {
                view?.hideLoading()
                // getOrThrow cannot throw here, because the branch is reached only when there is
                // no exception.
                view?.onLoginSuccess(result.getOrThrow())

            }

            else -> {
                // A failure reaches analytics both through recordApiError here and through
                // recordEvent below.
                errorReporter.recordApiError(error)

                view?.hideLoading()
                error.toLoginErrorResponse()?.let {
                    view?.onLoginError(it, username, password)
                }
                recordEvent(ApiError(error))
            }
        }
    }

    /**
     * Only the first error code is checked. An empty error list or an unknown code falls through
     * to the generic reset-password message.
     */
    fun handleForgotPasswordError(resp: LoginErrorResponse, username: String) {
        var handled = true

        if (resp.errors.isNotEmpty()) {
            when (resp.errors[0].code) {
                "UnverifiedEmail" -> {
                    val company = localize(R.string.company_name)
                    view?.showEmailLoginError(
                            localize(R.string.emailVerificationRequiredPasswordResetCompany, mapOf("company" to company)),
                            username
                    )
                }

                "UserNotFound" -> {
                    view?.showError(localize(R.string.emailNotFound, mapOf("email" to username)))
                }

                else -> handled = false
            }
        } else {
            handled = false
        }

        if (!handled) {
            view?.showError(localize(R.string.resetPasswordErrorMessage))
        }
    }
}
