/*
 * Takes the login screen's events (field edits, button clicks and token lifetimes in seconds) and
 * drives the LoginView given to it through Presenter.
 */
package login

import com.melmenex.myhealth.ui.base.Presenter

interface LoginPresenter : Presenter<LoginView> {
    fun onEmailChanged(newText: String)

    fun onBackClicked()

    fun onForgotPasswordClicked()

    fun onPasswordChanged(newText: String)

    fun onSignInClicked()

    fun onCicdSignInClicked()

    fun onAccessTokenExpirationChanged(seconds: Int)

    fun onRefreshTokenExpirationChanged(seconds: Int)
}
