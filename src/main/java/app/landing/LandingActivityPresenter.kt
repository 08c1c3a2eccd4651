/*
 * Presenter for the landing sign-in screen. It takes LoginView callbacks and answers them by
 * driving a JoinScreenView. login() sends stored credentials and, once accepted, the required
 * document IDs. The outcome goes to onLoginSuccess, or to onLoginError when the failure converts
 * to a login error. A DocumentAgreementRequiredException fills the email, password and documents
 * fields. documentsAccepted() then sets the flag and calls login() again with those values.
 * Translations are fetched and saved per locale on attach and each time the app enters the
 * foreground.
 */
package app.landing

import app.api.IdentityApi
import app.api.ShowboatApi
import app.api.toLoginErrorResponse
import app.data.DataManager
import app.prefs.PrefKey
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.models.identity.ServiceDocument
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.AppConstants
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.launchWithSelf
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Most overrides only relay a LoginView callback to a differently named JoinScreenView method.
 * Several of them act only when their nullable arguments are non-null.
 */
class LandingActivityPresenter(
    private val buildInfo: BuildInfo,
    private val localeInfo: LocaleInfo,
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<JoinScreenView>(dataManager, i18n, dispatcher), LoginView {

    /**
     * email, password, documentsAccepted and documents stay at these defaults until an
     * agreement-required error fills them. login() reads all four, so that error must come before
     * documentsAccepted() for the retry to carry real credentials.
     */
    private var email = ""
    private var password = ""
    private var documentsAccepted = false
    private var documents: List<Record<ServiceDocument>> = listOf()

    /**
     * Read from the session store on every access, so each call uses whatever IdentityApi the
     * store holds at that moment.
     */
    private val identity: IdentityApi
        get() = dataManager.sessionStore.identity

    private val translationApi: ShowboatApi
        get() = dataManager.sessionStore.showboatApi

    private suspend fun fetchTranslations() {
        // The locale is read once, so the translation is saved under the same locale it was
        // requested for, even if the locale changes during the await.
        val locale = localeInfo.locale
        runCatching {
            translationApi.getTranslationAsync(
                locale,
                localize(R.string.app_version_name),
                localize(R.string.linguistVersion)
            ).await()
        }.onSuccess {
            saveTranslation(locale, it.data.attributes)
        }.onFailure {
            // A failed fetch is only recorded as an ApiError. No message reaches the view, and
            // nothing is saved.
            recordEvent(ApiError(it))
        }
    }

    /**
     * The provider app needs at least one organisation; any other build needs none. For example, a
     * provider build receiving an empty list returns false, and onLoginSuccess shows the cross-app
     * warning instead of saving the login.
     */
    private fun hasOrganizationsForApp(response: LoginResponse): Boolean {
        return if (buildInfo.isProviderApp) {
            response.organizations.isNotEmpty()
        } else {
            response.organizations.isEmpty()
        }
    }

    private suspend fun login() {
        // Document IDs are sent only after documentsAccepted() sets the flag. Two stored records
        // with ids "a" and "b" give ["a", "b"]; otherwise the field is null.
        val acceptedDocuments = if (documentsAccepted) {
            documents.map { it.id }
        } else {
            null
        }
        val request = LoginRequest(email, password, acceptedDocuments)
        view?.showLoading()
        runCatching {
            identity.login(request).await()
        }.onSuccess {
            view?.hideLoading()
            onLoginSuccess(it)
        }.onFailure {
            // Loading is hidden before the error is handled. A failure that toLoginErrorResponse
            // cannot turn into a login error is only recorded, and no message is shown. The
            // credentials go along so a further agreement request can log in again.
            view?.hideLoading()
            val errorResponse = it.toLoginErrorResponse()
            if (errorResponse != null) {
                onLoginError(errorResponse, email, password)
            }
            recordEvent(ApiError(it))
        }
    }

    /**
     * The registration runs in its own coroutine and is not awaited, so the success path goes on
     * at once.
     */
    private fun registerFCMToken(individualId: String) {
        launch {
            dataManager.sendUserDevices(individualId)
        }
    }

    /**
     * A prompt appears only when both the title and the message are present.
     */
    override fun showLoginError(title: String?, message: String?) {
        if (title != null && message != null) {
            view?.showTermsPrompt(title, message)
        }
    }

    override fun showLoginProgress() {
        view?.showJoinLoading()
    }

    /**
     * Loading is hidden only when prefs already report a logged-in session.
     */
    override fun onLoginStarted() {
        if (isLoginInProgress()) {
            view?.hideJoinLoading()
        }
    }

    override fun foregroundEntered() {
        launch {
            fetchTranslations()
        }
    }

    override fun onLoginSuccess(resp: LoginResponse) {
        if (hasOrganizationsForApp(resp)) {
            // saveLogin runs first, and its return value is the individual ID used to register the
            // device.
            registerFCMToken(saveLogin(resp, prefs))
            // The user record (e-mail, organisation, shared accounts) that later screens read.
            launch { runCatching { identity.getUserAsync(resp.userId).await() }.onSuccess { prefs.setUserRecord(PrefKey.USER_INFO, it.data) } }
            view?.hideJoinLoading()
        } else {
            val participantAppName = localize(R.string.participant_app_name)
            val providerAppName = localize(R.string.provider_app_name)
            val params = mapOf("participantApp" to participantAppName, "providerApp" to providerAppName)
            val message: String
            val linkText: String
            val appId: String
            val showDownloadLink: Boolean
            // Branches are checked in order. A provider build always points to the participant
            // app. A participant build with a blank provider-app name points to the website with
            // no download link. Otherwise it points to the provider app.
            when {
                buildInfo.isProviderApp -> {
                    message = localize(R.string.providerAppLoginWarning, params)
                    linkText = localize(R.string.downloadAppButton, mapOf("app" to participantAppName))
                    appId = AppConstants.getAppStoreUrl(localize(R.string.participant_app_id))
                    showDownloadLink = true
                }
                providerAppName.isBlank() -> {
                    // The host string comes from prefs.isCicdBaseUrl, unlike showMessage, which
                    // picks its host from buildInfo.isDebug alone.
                    val hostName = localize(
                        if (prefs.isCicdBaseUrl(buildInfo.isDebug)) {
                            R.string.cicd_host
                        } else {
                            R.string.prod_host
                        }
                    )
                    message = localize(
                        R.string.participantAppLoginWarningNoProviderApp,
                        mapOf("participantApp" to participantAppName, "webUrl" to "https://$hostName")
                    )
                    // The empty link and app ID go with showDownloadLink = false.
                    linkText = ""
                    appId = ""
                    showDownloadLink = false
                }
                else -> {
                    message = localize(R.string.participantAppLoginWarning, params)
                    linkText = localize(R.string.downloadAppButton, mapOf("app" to providerAppName))
                    appId = AppConstants.getAppStoreUrl(localize(R.string.provider_app_id))
                    showDownloadLink = true
                }
            }
            view?.showJoinOptions(message, linkText, appId, showDownloadLink)
        }
    }

    override fun showSocialLogin(title: String?, message: String?) {
        if (title != null && message != null) {
            view?.showJoinScreen(title, message)
        }
    }

    override fun documentsAccepted() {
        // The flag is set before login() launches, so the request built inside it includes the
        // document IDs.
        documentsAccepted = true
        launch { login() }
    }

    override fun showMessage(documentId: String) {
        val hostName = if (buildInfo.isDebug) { "cicd" } else { "www" }
        val lang = localeInfo.lang
        // An ID that matches no stored document shows nothing. The legal URL carries the document
        // type and language, and the organization-id parameter is added only when that ID is
        // non-empty.
        documents.find { it.id == documentId }?.also {
            var url = "https://$hostName.healthapp.example/legal/?doc=${it.attributes.type}&lang=$lang"
            val organizationId = it.attributes.organization?.id
            if (!organizationId.isNullOrEmpty()) {
                url += "&organization-id=$organizationId"
            }
            view?.showJoinMessage(url)
        }
    }

    override fun onLoginError(resp: LoginErrorResponse, email: String?, password: String?) {
        // Only the first error object is examined. An empty errors list, or a code not listed
        // below, leaves handled false and shows the generic sign-in error.
        val handled = resp.errors.firstOrNull()?.let { errorObject ->
            when (errorObject.code) {
                "DocumentAgreementRequiredException" -> {
                    // With credentials present, they are stored for the retry and acceptance is
                    // reset, so an earlier acceptance does not carry over. The document list is
                    // shown only when it is non-empty. Without credentials, only the spinner is
                    // hidden.
                    if (email != null && password != null) {
                        this.email = email
                        this.password = password
                        documents = errorObject.meta?.documents ?: listOf()
                        documentsAccepted = false
                        if (documents.isNotEmpty()) {
                            view?.showDocuments(documents.map { Document.fromRecord(it, localeInfo.lang) })
                        }
                    } else {
                        view?.hideLoadingSpinner()
                    }
                    true
                }
                "InvalidPassword" -> {
                    view?.showJoinError(localize(R.string.invalidPassword))
                    view?.hideLoadingSpinner()
                    true
                }
                "AndroidClientUnknownHostException" -> {
                    view?.showJoinError(localize(R.string.checkInternetConnection))
                    view?.hideLoadingSpinner()
                    true
                }
                "UnverifiedEmail" -> {
                    view?.showJoinHint(
                        localize(R.string.emailVerificationRequiredCompany, mapOf("company" to localize(R.string.company_name))),
                        email
                    )
                    true
                }
                "UserNotFound" -> {
                    // A null email is shown as an empty string in the message.
                    view?.showJoinError(localize(R.string.emailNotFound, mapOf("email" to (email ?: ""))))
                    view?.hideLoadingSpinner()
                    true
                }
                "UserDisabledError" -> {
                    view?.showJoinError(localize(R.string.userDisabledError))
                    view?.hideLoadingSpinner()
                    true
                }
                "ForceResetPassword" -> {
                    view?.showJoinError(localize(R.string.resetPasswordRequired))
                    view?.hideLoadingSpinner()
                    true
                }
                else -> false
            }
        } ?: false
        if (!handled) {
            view?.showJoinError(localize(R.string.somethingWentWrongSigningIn))
            view?.hideLoadingSpinner()
        }
    }

    /**
     * A null email does nothing. With no logged-in session, details are shown only when a password
     * is also present.
     */
    override fun showRecoveryPrompt(email: String?, password: String?) {
        if (email != null) {
            if (!isLoginInProgress()) {
                if (password != null) {
                    view?.showJoinDetails(email, password)
                }
            } else {
                // When a session already exists, a different email asks the user to confirm before
                // showing details, and the same email just hides loading. The signed-in email is
                // the one saveLogin stored; with no stored email, nothing happens.
                val currentEmail = prefs.getUserRecord()?.attributes?.email ?: prefs.getStringOrNull(PrefKey.USER_EMAIL)
                if (currentEmail != null) {
                    if (currentEmail != email) {
                        val params = mapOf("email" to email, "currentEmail" to currentEmail)
                        // The first callback only hides loading. The second shows the details, and
                        // only when a password is present.
                        view?.showJoinConfirm(
                            localize(R.string.verifyingAlreadySignedIn, params),
                            {
                                view?.hideJoinLoading()
                            },
                            {
                                if (password != null) {
                                    view?.showJoinDetails(email, password)
                                }
                            }
                        )
                    } else {
                        view?.hideJoinLoading()
                    }
                }
            }
        }
    }

    /**
     * This reflects the stored session flag in prefs, not whether a login request is currently
     * running.
     */
    override fun isLoginInProgress(): Boolean {
        return prefs.isLoggedIn
    }

    override fun attach(view: JoinScreenView, isRooted: Boolean) {
        // The view is attached before the rooted check so that later view? calls reach it. On a
        // rooted device the view's onJoinDismissed is called until onLoginRetry sets the
        // ROOTED_WARNING flag.
        super.attach(view)
        if (isRooted && !prefs.isFlagSet(PrefKey.ROOTED_WARNING)) {
            view.onJoinDismissed()
        }
        // Translations are fetched again on every attach, as well as on foregroundEntered.
        launchWithSelf {
            fetchTranslations()
        }
    }

    override fun showVerifyPrompt(appointmentId: String, channelId: String) {
        // The view receives channelId first and appointmentId second, the reverse of this method's
        // parameter order.
        view?.showSignInPrompt(channelId, appointmentId)
    }

    override fun onLoginRetry() {
        // Once this flag is set, later attach calls skip onJoinDismissed, even on a rooted device.
        prefs.setFlag(PrefKey.ROOTED_WARNING, true)
    }
}
