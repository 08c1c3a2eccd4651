/*
 * Shows the email-verification screen: a loading state, and an error state with resend,
 * contact-support and back-to-sign-in buttons. In onCreate the hosting landing activity injects
 * the presenter and builds the dialog helper. In onViewCreated the buttons get localized labels
 * and click handlers, and the bundle's email, code and error strings go to the presenter. The
 * presenter then drives the screen through the VerifyEmailView methods, while login results,
 * messages and closing are passed on to the landing activity.
 */
package app.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.landing.LandingBaseFragment
import app.tour.CustomDialog
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class VerifyEmailFragment : LandingBaseFragment(), VerifyEmailView {
  /**
   * Created in onCreate only when a landing activity is present; until then showAlert does
   * nothing.
   */
  private var dialogController: CustomDialog? = null

  /**
   * Each view getter looks the view up on every access and yields null while the fragment has no
   * view, so every caller uses safe calls.
   */
  private val progressBar
    get() = view?.findViewById<ProgressBar>(R.id.verifyEmailFragmentProgress)

  private val statusView
    get() = view?.findViewById<TextView>(R.id.verifyEmailFragmentStatus)

  private val errorMessageView
    get() = view?.findViewById<TextView>(R.id.verifyEmailFragmentErrorMessage)

  private val resendEmailButton
    get() = view?.findViewById<ButtonView>(R.id.verifyEmailFragmentErrorResendEmail)

  private val contactSupportButton
    get() = view?.findViewById<ButtonView>(R.id.verifyEmailFragmentErrorContactSupport)

  private val goToSignInButton
    get() = view?.findViewById<ButtonView>(R.id.verifyEmailFragmentErrorGoToSignIn)

  /**
   * Set by the landing activity's injector in onCreate; it stays uninitialized if no landing
   * activity is attached.
   */
  lateinit var injectedPresenter: VerifyEmailPresenter

  /**
   * Reading an uninitialized lateinit would throw, so the click handlers and argument loading go
   * through this null-returning check instead.
   */
  private fun presenterIfAvailable(): VerifyEmailActions? = if (::injectedPresenter.isInitialized) injectedPresenter else null

  override fun showLoading() {
    progressBar?.showView()
    statusView?.showView()
  }

  override fun hideLoading() {
    progressBar?.hideView()
    statusView?.hideView()
  }

  override fun hideError() {
    errorMessageView?.hideView()
    resendEmailButton?.hideView()
    contactSupportButton?.hideView()
    goToSignInButton?.hideView()
  }

  override fun showAlert(title:String, message:String,onClose: () -> Unit) {
    dialogController?.showMessage(title, message, dismissAction = onClose)

  }

  override fun showError(message: String) {
    errorMessageView?.apply {
      text = message
      showView()
    }
    resendEmailButton?.showView()
    contactSupportButton?.showView()
    goToSignInButton?.showView()
  }

  /**
   * Login outcomes and join messages are handled by the landing activity, not shown inside this
   * fragment.
   */
  override fun showLoginError(resp: LoginErrorResponse) {
    landingActivity?.handleLoginError(resp)
  }

  override fun navigateAfterLogin(resp: LoginResponse) {
    landingActivity?.handleLoginResponse(resp)
  }

  override fun showMessage(message: String) {
    landingActivity?.showJoinError(message)
  }

  override fun setResendLoading(loading: Boolean) {
    resendEmailButton?.setLoading(loading)
  }

  /**
   * Removes this screen through the landing activity; if landingActivity is null the call is
   * skipped.
   */
  override fun closeScreen() {
    landingActivity?.clearFragment()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    landingActivity?.apply {
      di.injectVerifyEmailFragment(this@VerifyEmailFragment)
      dialogController = CustomDialog(this, di.getLocalizer())
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater.inflate(R.layout.verify_email_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    statusView?.apply { text = localize(R.string.verifyingEmail) }
    resendEmailButton?.apply {
      text = localize(R.string.resendEmailButton)
      setOnClickListener {
        presenterIfAvailable()?.onResendClicked()
      }
    }
    contactSupportButton?.apply {
      // The support label fills a company placeholder with the localized company name.
      text = localize(
        R.string.contactCompanySupportButton,
        mapOf("company" to localize(R.string.company_name))
      )
      setOnClickListener {
        presenterIfAvailable()?.onContactSupportClicked()
      }
    }
    goToSignInButton?.apply {
      text = localize(R.string.returnToSignInScreenButton)
      setOnClickListener {
        presenterIfAvailable()?.onReturnToSignInClicked()
      }
    }
    // With no arguments bundle the presenter never receives onArgumentsLoaded; keys absent from
    // the bundle arrive as null.
    arguments?.run {
      val email = getString("com.melmenex.myhealth.ui.landing.verify.email")
      val code = getString("com.melmenex.myhealth.ui.landing.verify.code")
      val error = getString("com.melmenex.myhealth.ui.landing.verify.error")
      presenterIfAvailable()?.onArgumentsLoaded(this@VerifyEmailFragment, email, code, error)
    }
  }

  companion object Factory {
    /**
     * Always stores the error; email and code are stored only when non-null, so otherwise they
     * read back as null in onViewCreated.
     */
    fun newInstanceWithError(error: String, email: String?, code: String?): VerifyEmailFragment {
      return VerifyEmailFragment().apply {
        arguments = Bundle().apply {
          putString("com.melmenex.myhealth.ui.landing.verify.error", error)
          email?.run { putString("com.melmenex.myhealth.ui.landing.verify.email", this) }
          code?.run { putString("com.melmenex.myhealth.ui.landing.verify.code", this) }
        }
      }
    }

    /**
     * Stores no error key, so onArgumentsLoaded receives a null error.
     */
    fun newInstance(email: String, code: String): VerifyEmailFragment {
      return VerifyEmailFragment().apply {
        arguments = Bundle().apply {
          putString("com.melmenex.myhealth.ui.landing.verify.email", email)
          putString("com.melmenex.myhealth.ui.landing.verify.code", code)
        }
      }
    }
  }
}
