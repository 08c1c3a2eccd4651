/*
 * Shows the password reset screen as the passive view of a ResetPasswordPresenter. It labels the
 * widgets, forwards input and clicks to the presenter, and shows or hides the form, the error
 * views and the loading states when the presenter asks. The presenter is injected in onCreate and
 * attached in onViewCreated with the email and code stored by newInstance. Login outcomes,
 * messages and leaving the screen are handed to the landing activity. Widget and presenter
 * accesses are null-safe, so calls made before injection or outside the view's lifetime do
 * nothing.
 */
package passwordreset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.landing.LandingBaseFragment
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class ResetPasswordFragment : LandingBaseFragment(), ResetPasswordView {

    /**
     * Set by the injector through landingActivity.di in onCreate. Within this class it is read
     * only through presenter, which guards against it being uninitialized.
     */
    lateinit var injectedPresenter: ResetPasswordPresenterImpl

    // Null until the presenter has been injected
    private val presenter: ResetPasswordPresenter?
        get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each widget getter looks up its id in the current view on every access. It therefore returns
     * null before onCreateView and after the view is destroyed.
     */
    private val contactSupportButton: ButtonView?
        get() = view?.findViewById<ButtonView>(R.id.resetPasswordFragmentErrorContactSupport) as? ButtonView

    private val goToSignInButton: ButtonView?
        get() = view?.findViewById<ButtonView>(R.id.resetPasswordFragmentErrorGoToSignIn) as? ButtonView

    private val errorMessageView: TextView?
        get() = view?.findViewById<TextView>(R.id.resetPasswordFragmentErrorMessage) as? TextView

    private val resendEmailButton: ButtonView?
        get() = view?.findViewById<ButtonView>(R.id.resetPasswordFragmentErrorResendEmail) as? ButtonView

    private val headerTextView: TextView?
        get() = view?.findViewById<TextView>(R.id.resetPasswordFragmentHeader) as? TextView

    private val passwordInputView: PasswordInputView?
        get() = view?.findViewById<PasswordInputView>(R.id.resetPasswordFragmentPassword) as? PasswordInputView

    private val submitButton: ButtonView?
        get() = view?.findViewById<ButtonView>(R.id.resetPasswordFragmentSubmit) as? ButtonView

    override fun clearPassword() {
        passwordInputView?.setText("")
    }

    /**
     * The form is the header, the password input and the submit button; showForm shows this same
     * set again.
     */
    override fun hideForm() {
        headerTextView?.hideView()
        passwordInputView?.hideView()
        submitButton?.hideView()
    }

    override fun enableSubmitButton() {
        submitButton?.enableView()
    }

    /**
     * The error state consists of these four widgets, which showErrorViews shows together.
     */
    override fun hideErrorViews() {
        errorMessageView?.hideView()
        resendEmailButton?.hideView()
        contactSupportButton?.hideView()
        goToSignInButton?.hideView()
    }

    override fun returnToSignIn() {
        // Leaves the screen by having the landing activity clear its current fragment. Nothing
        // happens when landingActivity is null.
        landingActivity?.clearFragment()
    }

    override fun showForm() {
        headerTextView?.showView()
        passwordInputView?.showView()
        submitButton?.showView()
    }

    override fun disableSubmitButton() {
        submitButton?.disableView()
    }

    override fun showErrorViews() {
        errorMessageView?.showView()
        resendEmailButton?.showView()
        contactSupportButton?.showView()
        goToSignInButton?.showView()
    }

    override fun showMessage(message: String) {
        landingActivity?.showJoinError(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the landing activity or its injector is missing, no presenter is injected and every
        // presenter call in this class does nothing.
        landingActivity?.di?.injectResetPasswordFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.reset_password_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        headerTextView?.text = localize(R.string.resetPassword)

        val company = localize(R.string.company_name)
        // The localized company name fills the company placeholder in the error message.
        errorMessageView?.text = localize(R.string.unableToResetPasswordCompany, mapOf("company" to company))

        passwordInputView?.apply {
            // The input receives its dependencies before its listeners are registered.
            landingActivity?.di?.let { inject(it) }
            setLabel(localize(R.string.password))
            // Each text change and each validation result is forwarded to the presenter.
            setOnTextChangeListener { password ->
                presenter?.onPasswordChanged(password)
            }
            setOnValidationListener { validatedPassword ->
                presenter?.onPasswordValidated(validatedPassword)
            }
        }

        submitButton?.apply {
            text = localize(R.string.resetPassword)
            setOnClickListener {
                presenter?.onResetPasswordClicked()
            }
        }

        resendEmailButton?.apply {
            text = localize(R.string.resendEmailButton)
            setOnClickListener {
                presenter?.onResendEmailClicked()
            }
        }

        contactSupportButton?.apply {
            val supportString = localize(
                R.string.contactCompanySupportButton,
                mapOf("company" to localize(R.string.company_name))
            )
            text = supportString
            setOnClickListener {
                presenter?.onContactSupportClicked()
            }
        }

        goToSignInButton?.apply {
            text = localize(R.string.returnToSignInScreenButton)
            setOnClickListener {
                presenter?.onReturnToSignInClicked()
            }
        }

        // The presenter is attached only after all listeners are set, so anything it does to the
        // view while attaching finds the widgets ready. Without arguments, attachView is never
        // called. These keys must match the ones written by newInstance.
        arguments?.let { bundle ->
            val resetEmail = bundle.getString("com.melmenex.myhealth.ui.landing.reset.email")
            val resetCode = bundle.getString("com.melmenex.myhealth.ui.landing.reset.code")
            presenter?.attachView(this@ResetPasswordFragment, resetEmail, resetCode)
        }
    }

    override fun onLoginFailed(
        response: LoginErrorResponse,
        username: String,
        password: String
    ) {
        // Passes the failed response along with the attempted username and password to the landing
        // activity.
        landingActivity?.handleLoginError(response, username, password)
    }

    override fun onLoginSucceeded(response: LoginResponse) {
        landingActivity?.handleLoginResponse(response)
    }

    /**
     * The presenter drives the loading state of each button separately.
     */
    override fun setResendLoading(loading: Boolean) {
        resendEmailButton?.setLoading(loading)
    }

    override fun setSubmitLoading(loading: Boolean) {
        submitButton?.setLoading(loading)
    }

    companion object Factory {

        /**
         * Create a new instance of the Reset password fragment
         *
         * @param email The email to be used for password reset flow
         * @param code The reset code
         */
        fun newInstance(email: String, code: String) = ResetPasswordFragment().apply {
            // The email and code are kept in the fragment arguments, which survive fragment
            // recreation, and are read back in onViewCreated.
            arguments = Bundle().apply {
                putString("com.melmenex.myhealth.ui.landing.reset.email", email)
                putString("com.melmenex.myhealth.ui.landing.reset.code", code)
            }
        }
    }
}
