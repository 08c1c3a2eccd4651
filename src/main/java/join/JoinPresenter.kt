/*
 * Runs the sign-up screen: view callbacks copy form input into private fields, and after most
 * changes updateSubmitState recomputes whether the form can be submitted. attachView must run
 * first. It restores earlier input, starts the document and company lookups and picks which screen
 * set to show. fetchCompanyInfo can chain into fetchOrgCodeInfo, which refetches documents, so
 * those three share inviteCode, companyOrganizationCode and documents. Submitting runs join, or
 * joinOnboarding when onboardingCode is set; both can fall through to signIn, and every request
 * path ends by passing false to setLoginEnabled.
 */
package join

import app.api.IdentityApi
import app.api.ShowboatApi
import app.api.getErrorCode
import app.api.toLoginErrorResponse
import app.common.data.SelectOption
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.LinkTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.OptionsAttrs
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.identity.CreateAccountRequest
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.models.identity.OrganizationCodeInfo
import com.melmenex.myhealth.models.identity.ResendVerifyEmailRequest
import com.melmenex.myhealth.models.identity.ServiceDocument
import com.melmenex.myhealth.models.showboat.CompanyInfo
import passwordinput.PasswordValidationResult
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.launchWithSelf
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.LocalDate

class JoinPresenter(
    private val dataManager: DataManager,
    private val buildInfo: BuildInfo,
    private val localeInfo: LocaleInfo,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<LoginView>(dataManager, i18n, dispatcher), LoginPresenter {
    /**
     * Set only from the validation result in onSessionReceived; submitting is refused while false.
     */
    private var consentGiven = false
    /**
     * Null selects the regular sign-up; any non-null value, including "", selects the onboarding
     * path in both updateSubmitState and onForgotPasswordClicked.
     */
    private var onboardingCode: String? = null
    private var companyOrganizationCode: String? = null
    private var referralCode: String? = null
    private var birthDate: LocalDate? = null
    private var inviteCode = ""
    /**
     * Starts true so an unchecked code does not block submission; only an "InvalidReference"
     * lookup failure sets it false.
     */
    private var inviteCodeValid = true
    private var firstName = ""
    private var lastName = ""
    private var preferredName = ""
    private var mobilePhone = ""
    private var email = ""
    private var password = ""
    /**
     * Ids of these records are sent as the accepted agreements by signIn, join and joinOnboarding.
     */
    private var documents = listOf<Record<ServiceDocument>>()
    /**
     * Empty until the first successful fetch; showInviteStep uses the empty list as its cue to
     * fetch.
     */
    private var genderOptions = arrayListOf<SelectOption<String>>()

    private val identity: IdentityApi
        get() = dataManager.sessionStore.identity

    private val companyService: ShowboatApi
        get() = dataManager.sessionStore.showboatApi

    private suspend fun fetchCompanyInfo() {
        val company = try {
            companyService.getCompanies(buildInfo.flavorCompany).await()
        } catch (t: Throwable) {
            view?.showGenericError(localize(R.string.somethingWentWrongLoadingCompanyInfo))

            recordEvent(ApiError(t))
            return
        }
        // Reads the first company only; an empty data list leaves the code null.
        companyOrganizationCode = company.data.firstOrNull()?.let { it.attributes as CompanyInfo? }?.defaultOrganizationCode

        // A null or empty code skips the organization lookup, leaving inviteCodeValid unchanged.
        companyOrganizationCode?.takeUnless { it.isEmpty() }?.let {
            launchWithSelf { fetchOrgCodeInfo() }
        }
    }

    private suspend fun fetchDocuments() {
        val docs = try {
            // A non-empty inviteCode wins over the company code; with neither, null is passed as
            // the code.
            identity.getServiceDocuments(true, inviteCode.takeIf { it.isNotEmpty() } ?: companyOrganizationCode, onboardingCode).await()
        } catch (t: Throwable) {
            view?.showGenericError(localize(R.string.somethingWentWrongLoadingDocuments))

            recordEvent(ApiError(t))
            return
        }
        documents = docs.data

        view?.showDocuments(docs.data.map { Document.fromRecord(it, localeInfo.lang) })
    }

    private suspend fun fetchGenderOptions() {
        val response = try {
            companyService.getOptions("genders").await()
        } catch (t: Throwable) {
            view?.showGenericError(localize(R.string.somethingWentWrongLoadingGenders))

            recordEvent(ApiError(t))
            return
        }

        // A localized "none" entry with value "" leads the list, so a successful fetch never
        // leaves it empty.
        genderOptions = arrayListOf(
            SelectOption(localize(R.string.genderNone), value = "")
        ).apply {
            addAll(
                (response.data.attributes as OptionsAttrs).options.map { SelectOption(it.name, value = it.value) }
            )
        }

        view?.showErrors(genderOptions)
    }

    private suspend fun fetchOrgCodeInfo() {
        val org = try {
            // Falls back to the company code, then to "" when both are missing.
            identity.getOrganizationCodeInfo(inviteCode.takeIf { it.isNotEmpty() } ?: companyOrganizationCode.orEmpty()).await()
        } catch (t: Throwable) {
            // Only "InvalidReference" marks the code invalid. Any other failure treats the code
            // as valid, so a lookup error alone never blocks submission.
            if (t.getErrorCode() == "InvalidReference") {
                inviteCodeValid = false

                view?.showRegionError(localize(R.string.invalidInvitationCode))
                view?.showOrgInfo("")

                updateSubmitState()
            } else {
                inviteCodeValid = true

                view?.showRegionError("")
                view?.showOrgInfo("")

                updateSubmitState()
            }

            recordEvent(ApiError(t))
            return
        }

        // Success clears any earlier invalid state before the submit check is recomputed.
        inviteCodeValid = true

        view?.showRegionError("")

        updateSubmitState()

        // Documents depend on the organization code, so they are refetched for the code just
        // confirmed.
        launchWithSelf { fetchDocuments() }

        val data = org.data.attributes as OrganizationCodeInfo
        val name = data.organization.displayName

        view?.showOrgInfo(localize(R.string.joiningFormWillShareWith, mapOf("name" to name)), data.organization.logoUrl)
    }

    private fun showInviteStep() {
        view?.showNoNetwork()

        // Gender options are fetched once; later calls reuse the cached list and, only then,
        // redisplay referralCode.
        if (genderOptions.isEmpty()) {
            launchWithSelf { fetchGenderOptions() }
        } else {
            view?.showErrors(genderOptions)

            referralCode?.let { view?.showEmailError(it) }
        }
    }

    private fun showAccountForm() {
        view?.showRecoveryOptions()
        view?.showAccountLocked()
        view?.showLegalNotice()
        view?.showTokenRefresh()
        view?.navigateToDashboard()
        view?.showBiometricPrompt()
        view?.showPinPrompt()
        view?.showDisclaimer()

        // Runs between the other view calls, so the options step is shown before the sign-up
        // screen.
        showInviteStep()

        view?.showSignUpScreen()
        view?.showSupportContact()
    }

    private fun showWelcome() {
        view?.showSessionExpired()
        view?.showMessage(localize(R.string.onboardingWelcomeApp, mapOf("app" to localize(R.string.app_name))))
        view?.hideKeyboard()
        view?.showWelcome()
        view?.showTermsDialog()
        view?.showMaintenance()
        view?.showSplash()
        view?.showPolicy()
        view?.showOnboarding()
        view?.showForgotPassword()
        view?.showLoginForm()
        view?.showPasswordReset()
    }

    private fun showJoinComplete() {
        view?.showOrganizationPicker()
        view?.showRegisterScreen()
    }

    private suspend fun resendVerifyEmail() {
        view?.showLoading()

        try {
            identity.resendVerifyEmail(ResendVerifyEmailRequest(email)).await()
        } catch (t: Throwable) {
            // Loading is hidden on both the failure and the success path.
            view?.hideLoading()
            view?.showGenericError(localize(R.string.somethingWentWrongResendingEmail))

            recordEvent(ApiError(t))
            return
        }

        view?.hideLoading()
        view?.showUsernameError(localize(R.string.emailResent))
    }

    private suspend fun signIn() {
        // Built before the request, so it uses the email, password and documents held at call
        // time.
        val credentials = LoginRequest(email, password, documents.map { it.id })

        view?.showLoading()

        val response = try {
            identity.login(credentials).await()
        } catch (t: Throwable) {
            view?.setLoginEnabled(false)
            view?.hideLoading()

            // When the throwable converts to no login response, nothing is shown beyond hiding the
            // loading state.
            t.toLoginErrorResponse()?.let { view?.showLoginError(it, email, password) }

            recordEvent(ApiError(t))
            return
        }

        view?.setLoginEnabled(false)
        view?.hideLoading()
        view?.onLoginSucceeded(response)
    }

    private suspend fun join() {
        // Empty optional fields become null, so preferredName "" is sent as no preferred name.
        val name = preferredName.takeIf { it.isNotEmpty() }
        val phone = mobilePhone.takeIf { it.isNotEmpty() }
        val orgCode = inviteCode.takeIf { it.isNotEmpty() } ?: companyOrganizationCode.orEmpty()

        val request = CreateAccountRequest(
            firstName,
            lastName,
            birthDate?.formatServerDate(),
            password,
            documents.map { it.id },
            email,
            referralCode,
            organizationCode = orgCode,
            preferredName = name,
            contactPhoneMobile = phone
        )

        try {
            identity.signUp(request).await()
        } catch (t: Throwable) {
            view?.setLoginEnabled(false)

            val error = t.getErrorCode()
            // The same mapping as in joinOnboarding; every failure, including a recognised code,
            // is also recorded as ApiError below.
            when (error) {
                "UserExists" -> {
                    view?.showUsernameError(localize(R.string.userExistsWithEmail, mapOf("email" to email)))

                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error))
                }
                "OnboardingRequestExistsError" -> {
                    view?.showUsernameError(localize(R.string.onboardingRequestExistsErrorApp, mapOf("supportEmail" to localize(R.string.company_support_email))))

                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error))
                }
                "UserConfirmedCorrectCreds" -> launchWithSelf { signIn() }
                else -> {
                    view?.showGenericError(localize(R.string.somethingWentWrongJoiningApp, mapOf("app" to localize(R.string.app_name))))

                    // A throwable with no error code is recorded as "UnknownError".
                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error ?: "UnknownError"))
                }
            }

            recordEvent(ApiError(t))
            return
        }

        view?.setLoginEnabled(false)
        showJoinComplete()

        recordEvent(PageEnter(Page.PostJoin, internalName = "JoinFragment"))
    }

    private suspend fun joinOnboarding() {
        // Only credentials, agreements and the onboarding code (as the referral code) are sent;
        // the profile fields are ignored on this path.
        val request = CreateAccountRequest(
            password = password,
            serviceDocumentAgreements = documents.map { it.id },
            username = email,
            referralCode = onboardingCode.orEmpty()
        )

        view?.showLoading()

        try {
            identity.signUp(request).await()
        } catch (t: Throwable) {
            view?.setLoginEnabled(false)

            val error = t.getErrorCode()
            when (error) {
                "UserExists" -> {
                    view?.showUsernameError(localize(R.string.userExistsWithEmail, mapOf("email" to email)))

                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error))
                }
                "OnboardingRequestExistsError" -> {
                    view?.showUsernameError(localize(R.string.onboardingRequestExistsErrorApp, mapOf("supportEmail" to localize(R.string.company_support_email))))

                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error))
                }
                "UserConfirmedCorrectCreds" -> launchWithSelf { signIn() }
                else -> {
                    view?.showGenericError(localize(R.string.somethingWentWrongJoiningApp, mapOf("app" to localize(R.string.app_name))))

                    recordEvent(PageUpdate(Page.Join, internalName = "JoinFragment", errorCode = error ?: "UnknownError"))
                }
            }

            recordEvent(ApiError(t))
            return
        }

        // A successful onboarding sign-up is followed straight away by a login with the same
        // credentials.
        launchWithSelf { signIn() }
    }

    // Onboarding sign-ups only need credentials; regular sign-ups also need the profile fields.
    private fun updateSubmitState() {
        // Example: with onboardingCode null and the flavor flag false, email, password, firstName,
        // lastName and inviteCode must be non-empty, birthDate set, inviteCodeValid true and
        // consent given; a filled form without birthDate fails. With onboardingCode "abc", consent
        // plus non-empty email and password pass.
        val baseValid = consentGiven && arrayListOf(email, password).run {
            if (onboardingCode == null) {
                addAll(listOf(firstName, lastName))

                if (!buildInfo.isBiogenSmaFlavor) {
                    add(inviteCode)
                }

                all { it.isNotEmpty() } && birthDate != null && inviteCodeValid
            } else {
                all { it.isNotEmpty() }
            }
        }

        // The view gets showTwoFactorSent for a passing form and showMfaPrompt for a failing one;
        // onEmailChanged and onDeviceIdChanged do not trigger this check.
        if (baseValid) {
            view?.showTwoFactorSent()
        } else {
            view?.showMfaPrompt()
        }
    }

    override fun onStart() {
        // Records the tap on the post-join page, then resends the verification email to the stored
        // address.
        recordEvent(ButtonTap(Button.Resend, page = Page.PostJoin))

        launchWithSelf { resendVerifyEmail() }
    }

    override fun onPinEntered(password: String) {
        this.password = password

        updateSubmitState()
    }

    override fun onLoginClicked() {
        recordEvent(ButtonTap(Button.OpenMail, page = Page.PostJoin))

        view?.showLoginSuccess()
    }

    override fun onForgotPasswordClicked() {
        recordEvent(ButtonTap(Button.Join, page = Page.Join))

        // Without consent the tap is recorded but nothing is submitted, even if the view let the
        // tap through.
        if (!consentGiven) return

        view?.setLoginEnabled(true)
        // Enabled before the launch; each request path later passes false again.
        onboardingCode?.let { launchWithSelf { joinOnboarding() } } ?: launchWithSelf { join() }
    }

    override fun onUsernameChanged(id: String) {
        // Debug builds use a different host prefix for the legal page link.
        val local = if (buildInfo.isDebug) "cicd" else "www"

        // An id that matches no loaded document does nothing.
        documents.firstOrNull { it.id == id }?.let {
            val doc = it.attributes as ServiceDocument
            // The organization parameter is added only when the document has an organization id.
            val orgStr = doc.organization?.id?.let { "&organization-id=$it" } ?: ""
            val fullURL = "https://$local.healthportal.example/legal/?doc=${doc.type}&lang=${localeInfo.lang}$orgStr"

            recordEvent(LinkTap(fullURL))

            view?.showServerError(fullURL)
        }
    }

    override fun onMfaCodeChanged(lastName: String) {
        this.lastName = lastName

        updateSubmitState()
    }

    override fun onSessionReceived(result: PasswordValidationResult) {
        consentGiven = result.isValid

        updateSubmitState()
    }

    override fun onOrganizationChanged(code: String) {
        inviteCode = code

        // With that flag the invite code is not required, so clearing it also clears a stale
        // invalid result; a new code typed here is not looked up until onRetryClicked.
        if (code.isEmpty() && buildInfo.isBiogenSmaFlavor) {
            inviteCodeValid = true
        }

        updateSubmitState()
    }

    override fun attachView(view: LoginView, email: String?, onboarding: String?, complete: Boolean) {
        super.attach(view)

        // Re-attaching keeps an email already entered rather than the passed one.
        if (this.email.isEmpty()) {
            this.email = email.orEmpty()
        }

        // A non-empty onboarding code from an earlier attach is kept.
        if (this.onboardingCode.isNullOrEmpty()) {
            this.onboardingCode = onboarding
        }

        dataManager.reset()

        // Documents already loaded are shown again instead of being refetched.
        if (documents.isEmpty()) {
            launchWithSelf { fetchDocuments() }
        } else {
            this.view?.showDocuments(documents.map { Document.fromRecord(it, localeInfo.lang) })
        }

        // Runs on every attach and may start the organization lookup and a second document fetch.
        launchWithSelf { fetchCompanyInfo() }

        recordEvent(PageEnter(Page.Join, internalName = "JoinFragment"))

        view.showPasswordError(this.email)

        // complete takes precedence; the branch then tests the onboarding argument, not the stored
        // onboardingCode.
        if (complete) showJoinComplete() else if (onboarding == null) showAccountForm() else showWelcome()
    }

    override fun onUserDataLoaded(birthDate: LocalDate) {
        this.birthDate = birthDate

        updateSubmitState()

        // Consent is shown after a birth date is set, with the submit state already recomputed.
        view?.showConsent()
    }

    override fun onPasswordChanged(firstName: String) {
        this.firstName = firstName

        updateSubmitState()
    }

    override fun onPhoneChanged(preferredName: String) {
        this.preferredName = preferredName

        updateSubmitState()
    }

    override fun onEmailChanged(text: String?) {
        // Stored without rechecking submit state; it is sent as the referral code in join.
        referralCode = text
    }

    override fun onDeviceIdChanged(mobilePhone: String) {
        this.mobilePhone = mobilePhone
    }

    override fun onRetryClicked() {
        // Retries the lookup with the current inviteCode, or the company code when it is empty.
        launchWithSelf { fetchOrgCodeInfo() }
    }

    override fun onRegionSelected(email: String) {
        this.email = email

        updateSubmitState()
    }

    override fun onSignOutClicked() {
        recordEvent(ButtonTap(Button.Return, page = Page.PostJoin))

        view?.showDefaultError()
    }
}
