/*
 * Drives a sign-up form screen. It inflates a layout and re-finds each widget on every access, so
 * each accessor yields null when there is no view or the widget has another type. It implements
 * LoginView callbacks that a presenter calls, and most of these show, hide or set one widget,
 * while a few hand off to the host LandingActivity. Lifecycle order matters. onCreate reads the
 * arguments and injects the presenter, onViewCreated sets labels and routes every input event to
 * the presenter, onResume attaches the view with the initial values, and onDestroy detaches it.
 * Two fields carry state across callbacks: afterSubmitShown and the focus flag for the code field.
 */
package join

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.common.data.SelectOption
import app.di.AppComponent
import app.landing.LandingBaseFragment
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.landing.LandingActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.openUrl
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import org.threeten.bp.Month
import org.threeten.bp.LocalDate

class JoinFragment : LandingBaseFragment(), LoginView {

    /**
     * Set by the dependency graph in onCreate through injectJoinFragment; read only through
     * activePresenter so an uninjected instance never throws.
     */
    lateinit var injectedPresenter: JoinPresenter

    /**
     * Null until injection has run, so every presenter call below is skipped rather than throwing
     * on the uninitialized lateinit property. This covers events before onCreate and hosts that
     * are not a BaseActivity2.
     */
    private val activePresenter: JoinPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Becomes true once showRegisterScreen reveals the post-submit views, and is passed to
     * attachView on every later onResume so the presenter knows the form was already submitted.
     */
    private var afterSubmitShown: Boolean = false
    /**
     * Last known focus state of the invitation code field, compared in its focus listener to
     * detect a focus loss.
     */
    private var focused: Boolean = false
    /**
     * Both initial values come from the fragment arguments in onCreate and stay null when
     * newInstance got null.
     */
    private var initialEmail: String? = null
    private var initialInvitationCode: String? = null

    /**
     * Each of these accessors runs a fresh findViewById on the current view, so it returns null
     * before onCreateView, after the view is destroyed, or when the id belongs to a widget of
     * another type because the safe cast yields null.
     */
    private val serviceDocuments: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentServiceDocuments) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val email: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentEmail) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val firstName: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentFirstName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val gender: SelectInputView<String>?
        get() = try {
            // Generic type arguments are erased at runtime, so this cast checks only for
            // SelectInputView and not that its values are Strings.
            @Suppress("UNCHECKED_CAST")
            view?.findViewById<View>(R.id.joinFragmentGender) as? SelectInputView<String>
        } catch (e: ClassCastException) {
            null
        }

    private val invitationCode: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentInvitationCode) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val join: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentJoin) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val lastName: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentLastName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val logo: ImageView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentLogo) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val mobilePhone: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentMobilePhone) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val organizationWelcome: LinearLayout?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentOrgInfoLayout) as? LinearLayout
        } catch (e: ClassCastException) {
            null
        }

    private val orgLogo: ImageView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentOrgLogo) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val orgSharing: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentOrgSharing) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val password: PasswordInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentPassword) as? PasswordInputView
        } catch (e: ClassCastException) {
            null
        }

    private val preferredName: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentPreferredName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val welcome: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentWelcome) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val wrapper: ScrollView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentWrapper) as? ScrollView
        } catch (e: ClassCastException) {
            null
        }

    private val afterCheckEmail: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterCheckEmail) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val afterGoToSignIn: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterGoToSignIn) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val afterLastStep: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterLastStep) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val afterLogo: ImageView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterLogo) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val afterOpenMail: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterOpenMail) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val afterResendEmail: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentAfterResendEmail) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val backButton: ImageButton?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentBack) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private val birthDate: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.joinFragmentBirthDate) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }


    /**
     * From here, most overrides change the state of a single widget, and the method name does not
     * describe which one; read the body to see the widget each callback affects.
     */
    override fun showLoginForm() {
        mobilePhone?.hideView()
    }

    override fun showWelcome() {
        backButton?.hideView()
    }

    override fun showSplash() {
        lastName?.hideView()
    }

    override fun showRecoveryOptions() {
        logo?.hideView()
    }

    override fun showTermsDialog() {
        invitationCode?.hideView()
    }

    override fun showTokenRefresh() {
        lastName?.showView()
    }

    override fun showPinPrompt() {
        preferredName?.showView()
    }

    /**
     * Forwards the message to the host; nothing happens if the host is not a LandingActivity.
     */
    override fun showUsernameError(message: String) {
        (activity as? LandingActivity)?.showJoinError(message)
    }

    override fun showNoNetwork() {
        gender?.showView()
    }

    override fun showDisclaimer() {
        birthDate?.showView()
    }

    override fun showOnboarding() {
        birthDate?.hideView()
    }

    override fun navigateToDashboard() {
        firstName?.showView()
    }

    override fun hideKeyboard() {
        welcome?.showView()
    }

    /**
     * Paired with showMfaPrompt, which disables the same button; bindViews starts it disabled, so
     * this call is what lets the user submit.
     */
    override fun showTwoFactorSent() {
        join?.setButtonEnabled(true)
    }

    override fun showForgotPassword() {
        gender?.hideView()
    }

    /**
     * The flag is passed unchanged to setLoading, so true puts the button into its loading state.
     */
    override fun setLoginEnabled(enabled: Boolean) {
        join?.setLoading(enabled)
    }

    override fun showLegalNotice() {
        backButton?.showView()
    }

    override fun showSignUpScreen() {
        mobilePhone?.showView()
    }

    /**
     * Hides the whole form, including the back button, logo, organisation block and submit button;
     * nothing here re-shows them, so other callbacks must do it one by one.
     */
    override fun showOrganizationPicker() {
        backButton?.hideView()
        logo?.hideView()
        invitationCode?.hideView()
        organizationWelcome?.hideView()
        firstName?.hideView()
        lastName?.hideView()
        preferredName?.hideView()
        gender?.hideView()
        birthDate?.hideView()
        mobilePhone?.hideView()
        email?.hideView()
        password?.hideView()
        serviceDocuments?.hideView()
        join?.hideView()
    }

    override fun showRegionError(errorMessage: String) {
        invitationCode?.error = errorMessage
    }

    /**
     * Recording the flag before showing the views means that the next onResume reports the
     * submitted state to the presenter, even though only the six post-submit views change here.
     */
    override fun showRegisterScreen() {
        afterSubmitShown = true

        listOf(afterLogo, afterLastStep, afterCheckEmail, afterOpenMail, afterResendEmail, afterGoToSignIn)
            .forEach { it?.showView() }
    }

    /**
     * Reading this property has a side effect: each read calls onSignOutClicked on the presenter,
     * if one is injected, and then reports true.
     */
    override val isSelectionAllowed: Boolean
        get() {
            activePresenter?.onSignOutClicked()
            return true
        }

    /**
     * Sets the selected value of the gender selector; it does not show an error text.
     */
    override fun showEmailError(value: String) {
        gender?.value = value
    }

    override fun showLoginSuccess() {
        (activity as? LandingActivity)?.openEmailApp()
    }

    override fun showDefaultError() {
        (activity as? LandingActivity)?.clearFragment()
    }

    /**
     * Replaces the gender selector's option list with the one from the presenter.
     */
    override fun showErrors(options: List<SelectOption<String>>) {
        gender?.options = options
    }

    override fun showMessage(message: String) {
        welcome?.text = message
    }

    override fun showAccountLocked() {
        welcome?.hideView()
    }

    override fun showSessionExpired() {
        logo?.showView()
    }

    override fun showMaintenance() {
        firstName?.hideView()
    }

    override fun showPolicy() {
        preferredName?.hideView()
    }

    override fun showBiometricPrompt() {
        invitationCode?.showView()
    }

    override fun showMfaPrompt() {
        join?.setButtonEnabled(false)
    }

    /**
     * The explicit this. is needed because the parameter named email shadows the email field
     * accessor.
     */
    override fun showPasswordError(email: String) {
        this.email?.text = email
    }

    override fun showPasswordReset() {
        email?.disableInput()
    }

    override fun showSupportContact() {
        email?.enableInput()
    }

    override fun showConsent() {
        mobilePhone?.refocusInput()
    }

    /**
     * An empty message hides the organisation block whatever logoUrl is. A non-empty message with
     * a null or empty logoUrl shows the block without the logo. With both present, the image is
     * loaded and shown.
     */
    override fun showOrgInfo(message: String, logoUrl: String?) {
        if (message.isNotEmpty()) {
            orgSharing?.text = message
            if (logoUrl.isNullOrEmpty()) {
                orgLogo?.hideView()
            } else {
                orgLogo?.loadImage(logoUrl)
                orgLogo?.showView()
            }
            organizationWelcome?.showView()
        } else {
            organizationWelcome?.hideView()
        }
    }

    override fun onLoginSucceeded(resp: LoginResponse) {
        (activity as? LandingActivity)?.handleLoginResponse(resp)
    }

    override fun showLoginError(resp: LoginErrorResponse, email: String, password: String) {
        (activity as? LandingActivity)?.handleLoginError(resp, email, password)
    }

    /**
     * Returns at once without building anything if the documents view is absent.
     */
    override fun showDocuments(documents: List<Document>) {
        val documentsView = serviceDocuments ?: return

        // The sentence starts with a localized prefix that has the app name filled in; with an
        // empty documents list the view shows only this prefix and has no links.
        val spBuilder = SpannableStringBuilder()
            .append(localize(R.string.acceptTermsByJoiningPrefixApp, mapOf(
                "app" to localize(R.string.app_name)
            )))

        spBuilder.apply {
            // Each document adds a space, then for every document after the first the localized
            // "and" plus a space, then its name. Two documents named A and B give "prefix A and
            // B".
            documents.forEachIndexed { index, documentObj ->
                val documentName = documentObj.name
                val documentId = documentObj.id
                // Each span captures its own document id, so tapping a name sends that document's
                // id to the presenter through onUsernameChanged.
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        activePresenter?.onUsernameChanged(documentId)
                    }
                }

                append(" ")

                if (index != 0) {
                    append(localize(R.string.and))
                    append(" ")
                }

                // The start is read only after the separators are appended, so the span covers
                // just the name. With a 10-character prefix and a first document "Terms", the
                // builder is 11 long after the space, and the span runs from 11 to 16.
                val start = spBuilder.length
                val end = start + documentName.length

                append(documentName)

                setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        documentsView.apply {
            // A transparent highlight stops the tapped link from painting a background, and
            // LinkMovementMethod is what routes touches to the ClickableSpans; without it, the
            // names would not react to taps.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()

            // The SPANNABLE buffer type keeps the click spans attached to the text the view
            // stores.
            setText(spBuilder, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Hands the URL to the host activity's openUrl with its second argument false; nothing happens
     * for any other host type.
     */
    override fun showServerError(url: String) {
        (activity as? LandingActivity)?.apply {
            openUrl(url, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These argument keys must match the ones written in newInstance, or the initial values
        // read as null.
        initialEmail = arguments?.getString("com.melmenex.myhealth.ui.landing.join.email")
        initialInvitationCode = arguments?.getString("com.melmenex.myhealth.ui.landing.join.code")

        (activity as? BaseActivity2)?.di?.injectJoinFragment(this)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is attached on every resume, not once, so it gets the current
        // afterSubmitShown value each time the screen comes back.
        activePresenter?.attachView(this, initialEmail, initialInvitationCode, afterSubmitShown)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity2)?.di?.let { bindViews(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.join_fragment, container, false)
    }

    override fun onDestroy() {
        // Detaching happens before super.onDestroy, while the fragment is still fully alive.
        activePresenter?.detach()
        super.onDestroy()
    }

    /**
     * Called from onViewCreated, so the layout exists and the accessors can find their widgets;
     * without a BaseActivity2 host this is never called and the form has no labels or listeners.
     */
    private fun bindViews(di: AppComponent) {
        backButton?.setOnClickListener { activePresenter?.onSignOutClicked() }

        invitationCode?.apply {
            // The label text for the invitation code depends on a flag from the build info; only
            // the wording changes, while the listeners below are the same.
            if (di.createBuildInfo().isBiogenSmaFlavor) {
                label = localize(R.string.invitationCodeOptional)
            } else {
                label = localize(R.string.invitationCode)
            }
            // Every text change on the code field goes to onOrganizationChanged with the new text.
            setOnTextChangeListener { activePresenter?.onOrganizationChanged(it) }
            // Notify the presenter once the code field loses focus after having had it
            setOnFocusChangeListener { _, focused ->
                if (!focused && this@JoinFragment.focused) {
                    activePresenter?.onRetryClicked()
                }

                // Stored after the check, so the next focus event is compared against the previous
                // state rather than the current one.
                this@JoinFragment.focused = focused
            }
        }

        firstName?.apply {
            label = localize(R.string.firstName)
            setOnTextChangeListener { activePresenter?.onPasswordChanged(it) }
        }
        lastName?.apply {
            label = localize(R.string.lastName)
            setOnTextChangeListener { activePresenter?.onMfaCodeChanged(it) }
        }
        preferredName?.apply {
            label = localize(R.string.preferredNameOptional)
            setOnTextChangeListener { activePresenter?.onPhoneChanged(it) }
        }

        gender?.apply {
            label = localize(R.string.gender)
            // The selection may be null, and then null is passed on as the value.
            setSelectionListener { activePresenter?.onEmailChanged(it?.value) }
        }

        birthDate?.apply {
            // The date field gets its dependencies before the bounds are set; it starts at a fixed
            // initial date and is capped at the day bindViews runs.
            injectDependencies(di)
            label = localize(R.string.birthDate)
            initialDate = LocalDate.of(2000, Month.JANUARY, 1)
            maxDate = LocalDate.now()
            setOnDateChangeListener { activePresenter?.onUserDataLoaded(it) }
        }

        mobilePhone?.apply {
            label = localize(R.string.mobilePhoneOptional)
            setOnTextChangeListener { activePresenter?.onDeviceIdChanged(it) }
        }

        email?.apply {
            injectDependencies(di)
            label = localize(R.string.email)
            setOnTextChangeListener { activePresenter?.onRegionSelected(it) }
        }

        password?.apply {
            // The password widget gets the graph and its label through its own methods. It also
            // reports validation results separately from text changes.
            inject(di)
            setLabel(localize(R.string.password))
            setOnTextChangeListener { activePresenter?.onPinEntered(it) }
            setOnValidationListener { activePresenter?.onSessionReceived(it) }
        }

        // The app name is looked up once and reused for the submit button and the check-email
        // text.
        val appString = localize(R.string.app_name)
        join?.apply {
            // Submitting the form calls onForgotPasswordClicked on the presenter.
            configure(localize(R.string.joinApp, mapOf("app" to appString))) {
                activePresenter?.onForgotPasswordClicked()
            }
            // The button starts disabled; showTwoFactorSent enables it and showMfaPrompt disables
            // it again.
            setButtonEnabled(false)
        }

        // The post-submit views get their texts and handlers here but stay as the layout defines
        // them until showRegisterScreen shows them.
        afterLastStep?.text = localize(R.string.oneLastStep)
        afterCheckEmail?.text = localize(R.string.checkEmailToFinishJoiningApp, mapOf(
            "app" to appString
        ))

        // Open mail goes to onLoginClicked, resend goes to onStart, and return to sign in goes to
        // onSignOutClicked, the same handler as the back button.
        afterOpenMail?.configure(localize(R.string.openMailButton)) {
            activePresenter?.onLoginClicked()
        }
        afterResendEmail?.configure(localize(R.string.resendEmailButton)) {
            activePresenter?.onStart()
        }
        afterGoToSignIn?.configure(localize(R.string.returnToSignInScreenButton)) {
            activePresenter?.onSignOutClicked()
        }

        wrapper?.let { scrollView ->
            scrollView.post {
                scrollView.scrollTo(0, 0)
            }
        }
    }

    companion object {
        /**
         * A null email or code is left out of the bundle rather than stored, and onCreate then
         * reads it back as null.
         */
        fun newInstance(email: String?, invitationCode: String?): JoinFragment {
            return JoinFragment().apply {
                arguments = Bundle().apply {
                    // The keys written here are the ones onCreate reads back into initialEmail and
                    // initialInvitationCode.
                    email?.let { putString("com.melmenex.myhealth.ui.landing.join.email", it) }
                    invitationCode?.let { putString("com.melmenex.myhealth.ui.landing.join.code", it) }
                }
            }
        }
    }
}
