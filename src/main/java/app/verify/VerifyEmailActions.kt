/*
 * Callbacks the verify-email screen sends to its presenter: arguments loaded once, then button
 * clicks.
 */
package app.verify

interface VerifyEmailActions {

  fun onArgumentsLoaded(view: VerifyEmailView, email: String?, code: String?, error: String?)

  fun onResendClicked()

  fun onReturnToSignInClicked()

  fun onContactSupportClicked()

}
