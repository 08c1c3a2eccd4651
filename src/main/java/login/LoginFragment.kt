/*
 * Shows the sign-in screen and passes the user's input to a LoginPresenter, which answers through
 * the LoginView methods below. In onCreate the landing activity's DI component injects the
 * presenter. In onViewCreated each widget gets its label, default text and a listener that calls a
 * presenter method. onResume attaches this view to the presenter and onPause detaches it. Sign-in
 * results and most errors are handed on to the landing activity, while email field errors are
 * shown on the field itself. Every presenter call goes through a nullable getter, so events that
 * arrive before injection are dropped.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.showAlertDialog
import com.centivo.participant.R
import app.di.AppComponent
import javax.inject.Inject
import app.landing.LandingBaseFragment

class LoginFragment : LandingBaseFragment(), LoginView {

    @Inject
    lateinit var injectedPresenter: LoginPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before the view exists, so the presenter is ready by the time any
        // listener can fire. If the activity or its component is null, the presenter is never set
        // and every forwarded event does nothing.
        landingActivity?.di?.injectLoginFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.login_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // Attached in onResume and detached in onPause, so the presenter only holds this view
        // while it is in the foreground. The presenter clears its password on attach, so the field
        // is cleared too, and what the field shows is what sign-in sends.
        findPasswordView()?.setText("")
        presenter?.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a DI component, setUpViews is skipped and the widgets keep no labels, defaults
        // or listeners.
        landingActivity?.di?.let { appComponent ->
            setUpViews(appComponent)
        }
    }

    private fun setUpViews(appComponent: AppComponent) {
        findBackButton()?.setOnClickListener {
            presenter?.onBackClicked()
        }
        findUsernameView()?.apply {
            // Each custom input gets the component before its label and listener are set. The
            // username widget takes it through injectDependencies and the password widget through
            // inject.
            injectDependencies(appComponent)
            label = localize(R.string.email)
            setOnTextChangeListener { value ->
                presenter?.onEmailChanged(value)
            }
        }
        findPasswordView()?.apply {
            inject(appComponent)
            setLabel(localize(R.string.password))
            setOnTextChangeListener { value ->
                presenter?.onPasswordChanged(value)
            }
        }
        findForgotPasswordButton()?.apply {
            setText(localize(R.string.forgotPassword))
            setOnClickListener {
                presenter?.onForgotPasswordClicked()
            }
        }
        findSignInButton()?.apply {
            text = localize(R.string.signIn)
            setOnClickListener {
                presenter?.onSignInClicked()
            }
        }
        findCicdSignInButton()?.apply {
            text = localize(R.string.signInCicd)
            setOnClickListener {
                presenter?.onCicdSignInClicked()
            }
        }
        // Defaults: one hour for the access token, 30 days for the refresh token.
        findAccessTokenView()?.apply {
            injectDependencies(appComponent)
            label = localize(R.string.accessTokenExpirationInSeconds)
            // The shown default and the fallback in the listener below are the same value, so a
            // null from the int listener reports 3600 seconds instead of no value.
            text = 3600.toString()
            setOnIntChangeListener {
                presenter?.onAccessTokenExpirationChanged(it ?: 3600)
            }
        }
        findRefreshTokenView()?.apply {
            injectDependencies(appComponent)
            label = localize(R.string.refreshTokenExpirationInSeconds)
            // 30 days × 86,400 seconds a day = 2,592,000 seconds, which is also used as the
            // fallback when the listener passes null.
            text = 2592000.toString()
            setOnIntChangeListener {
                presenter?.onRefreshTokenExpirationChanged(it ?: 2592000)
            }
        }
    }

    /**
     * Each read of this property sends a back event to the presenter, so a single back press must
     * read it only once, or the presenter gets an extra back event.
     */
    override val isSelectionAllowed: Boolean
        get() {
            presenter?.onBackClicked()
            // True reports the back press as handled, leaving the presenter to decide what back
            // does.
            return true
        }

    // Null until the presenter has been injected.
    private val presenter: LoginPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun clearEmailError() {
        // Setting the error to null removes the message that showInvalidEmailError puts on the
        // username field.
        findUsernameView()?.error = null
    }

    override fun disableForgotPassword() {
        findForgotPasswordButton()?.isEnabled = false
    }

    override fun enableForgotPassword() {
        findForgotPasswordButton()?.isEnabled = true
    }

    override fun navigateBack() {
        // Back navigation is done by asking the landing activity to clear this fragment.
        landingActivity?.clearFragment()
    }

    override fun hideTokenFields() {
        // The Cicd sign-in button and both token-lifetime fields are always hidden or shown
        // together, and showTokenFields does the reverse.
        findCicdSignInButton()?.hideView()
        findAccessTokenView()?.hideView()
        findRefreshTokenView()?.hideView()
    }

    override fun showTokenFields() {
        findCicdSignInButton()?.showView()
        findAccessTokenView()?.showView()
        findRefreshTokenView()?.showView()
    }

    override fun showEmailLoginError(
        error: String,
        email: String,
    ) {
        // Email-specific errors go to the activity's join hint along with the entered email, while
        // showError passes only a message to the activity's join error.
        landingActivity?.showJoinHint(error, email)
    }

    override fun showError(message: String) {
        landingActivity?.showJoinError(message)
    }

    override fun showInvalidEmailError() {
        // An invalid email is shown inline on the field, but a missing email is shown as an alert
        // dialog.
        findUsernameView()?.error = localize(R.string.invalidEmail)
    }

    override fun showMissingEmailError() {
        landingActivity?.showAlertDialog(
            localize(R.string.missingEmailTitle),
            localize(R.string.missingEmailMessage),
        )
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the attach in onResume, so while the fragment is paused the presenter
        // holds no view to update.
        presenter?.detach()
    }

    override fun onLoginError(
        resp: LoginErrorResponse,
        username: String,
        password: String,
    ) {
        // The error response and the entered credentials are passed on as given, and this fragment
        // stores none of them.
        landingActivity?.handleLoginError(
            loginError = resp,
            username = username,
            password = password,
        )
    }

    override fun onLoginSuccess(resp: LoginResponse) {
        landingActivity?.handleLoginResponse(resp)
    }

    /**
     * Each finder looks through view, so before the view is created or after it is destroyed it
     * returns null, and the caller's safe call does nothing.
     */
    private fun findBackButton(): ImageButton? = view?.findViewById(R.id.loginFragmentBack)

    private fun findUsernameView(): TextInputView? = view?.findViewById(R.id.loginFragmentUsername)

    private fun findPasswordView(): PasswordInputView? = view?.findViewById(R.id.loginFragmentPassword)

    private fun findForgotPasswordButton(): Button? = view?.findViewById(R.id.loginFragmentForgotPassword)

    private fun findSignInButton(): ButtonView? = view?.findViewById(R.id.loginFragmentSignIn)

    private fun findCicdSignInButton(): ButtonView? = view?.findViewById(R.id.loginFragmentCicdSignIn)

    private fun findAccessTokenView(): TextInputView? = view?.findViewById(R.id.loginFragmentAccessTokenExp)

    private fun findRefreshTokenView(): TextInputView? = view?.findViewById(R.id.loginFragmentRefreshTokenExp)
}
