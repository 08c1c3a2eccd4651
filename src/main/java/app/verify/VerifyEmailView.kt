/*
 * Screen operations the verify-email presenter calls on its view, on top of the feedback-dialog
 * and internal-name contracts it extends; the fragment implements them with loading, error and
 * alert states.
 */
package app.verify

import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface VerifyEmailView : FeedbackDialogHost, InternalNameProvider {
  fun showLoading()

  fun hideLoading()

  fun hideError()

  fun showError(message: String)

  fun showLoginError(resp: LoginErrorResponse)

  fun navigateAfterLogin(resp: LoginResponse)

  fun showMessage(message: String)

  fun setResendLoading(loading: Boolean)

  fun closeScreen()

  fun showAlert(title: String, message: String, onClose:()->Unit)

}
