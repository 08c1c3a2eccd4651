/*
 * Signs in through LoginPresenterImpl while a LandingActivityPresenter, attached to a
 * RecordingJoinScreenView, receives the results that RecordingLoginView forwards to it. setUp
 * starts the AccountStandIn with LandingActivityPresenterTest.participantSeed, attaches the
 * landing presenter and then the login presenter, and waits for landing before any test runs. The
 * signIn helper types the email and password, clicks sign in and waits on both presenters. Tests
 * compare the calls recorded by either view, or the session the AccountStandIn keeps.
 */
package login

import android.app.Application
import app.landing.AccountStandIn
import app.landing.LandingActivityPresenter
import app.landing.LandingActivityPresenterTest
import app.landing.RecordingJoinScreenView
import app.landing.awaitIdle
import com.centivo.participant.R
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/**
 * Signing in through LoginPresenterImpl, with its view forwarding the results to
 * LandingActivityPresenter as LoginFragment and LandingActivity do.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginPresenterImplTest {

    private val standIn = AccountStandIn(LandingActivityPresenterTest.participantSeed())
    private val landingView = RecordingJoinScreenView()
    private lateinit var landing: LandingActivityPresenter
    private lateinit var presenter: LoginPresenterImpl
    /**
     * As an inner class it reads the landing property each time it forwards a result, so it can be
     * constructed before setUp assigns landing.
     */
    private val view = RecordingLoginView()

    @Before
    fun setUp() {
        standIn.start()
        landing = LandingActivityPresenter(standIn.buildInfo, standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        landing.attach(landingView, false)
        presenter = LoginPresenterImpl(standIn.dataManager, standIn.localeInfo, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        landing.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        landing.detach()
        standIn.stop()
    }

    /**
     * Both waits are needed: the result only reaches landing through the view's callbacks, so
     * landing's follow-up work starts only after the login presenter's own work has delivered it.
     */
    private fun signIn(email: String, password: String) {
        presenter.onEmailChanged(email)
        presenter.onPasswordChanged(password)
        presenter.onSignInClicked()
        presenter.awaitIdle()
        landing.awaitIdle()
    }

    @Test
    fun signingInSavesTheSessionAndLeavesTheLandingScreen() {
        signIn(AccountStandIn.USER, AccountStandIn.PASSWORD)

        // A successful sign-in must leave a logged-in session with an access token saved under
        // PrefKey.ACCESS_TOKEN, while landing only hides its join loading.
        assertTrue(standIn.session.isLoggedIn)
        assertNotNull(standIn.session.getStringOrNull(app.prefs.PrefKey.ACCESS_TOKEN))
        assertEquals(listOf("hideJoinLoading"), landingView.calls)
    }

    @Test
    fun aWrongPasswordIsReportedOnTheLandingScreen() {
        signIn(AccountStandIn.USER, "Wrong-pass1")

        // A wrong password reaches landing through onLoginError, which shows the localized
        // invalidPassword text. The login view's last three calls show loading around the request,
        // then the error code with the email.
        assertEquals(listOf("showJoinError " + standIn.localize(R.string.invalidPassword), "hideLoadingSpinner"), landingView.calls)
        assertEquals(listOf("showLoading", "hideLoading", "onLoginError InvalidPassword ${AccountStandIn.USER}"), view.calls.takeLast(3))
    }

    @Test
    fun anEmptyEmailIsNotSent() {
        // With no email entered, sign in reports an invalid email and forgot password reports a
        // missing one. drop(2) skips the two calls recorded during attach.
        presenter.onSignInClicked()
        presenter.onForgotPasswordClicked()

        assertEquals(listOf("showInvalidEmailError", "showMissingEmailError"), view.calls.drop(2))
    }

    @Test
    fun forgotPasswordMailsACodeOrSaysTheAccountIsUnknown() {
        presenter.onEmailChanged(AccountStandIn.USER)
        presenter.onForgotPasswordClicked()
        presenter.awaitIdle()
        presenter.onEmailChanged("nobody@example.org")
        presenter.onForgotPasswordClicked()
        presenter.awaitIdle()

        // The known account gets a confirmation code on the server and the
        // sendingPasswordResetEmail message. The unknown address gets emailNotFound with that
        // address filled in. Both messages arrive through showError.
        assertNotNull(standIn.server.confirmationCode(AccountStandIn.USER))
        val messages = view.calls.filter { it.startsWith("showError") }
        assertEquals(listOf(
            "showError " + standIn.localize(R.string.sendingPasswordResetEmail),
            "showError " + standIn.localize(R.string.emailNotFound, mapOf("email" to "nobody@example.org"))
        ), messages)
    }

    @Test
    fun onlyACompanyEmailShowsTheTokenFields() {
        presenter.onEmailChanged("tester@company.example")
        presenter.onEmailChanged(AccountStandIn.USER)

        // Typing a company-domain address shows the token fields, and switching back to the
        // account's address hides them. drop(1) skips the hideTokenFields made when the screen
        // opened, which the next test checks on its own.
        assertEquals(listOf("showTokenFields", "hideTokenFields"), view.calls.filter { it.endsWith("TokenFields") }.drop(1))
    }

    @Test
    fun theScreenOpensWithoutTheTokenFields() {
        assertEquals(listOf("hideTokenFields"), view.calls.filter { it.endsWith("TokenFields") })
    }

    /** The login screen: records calls and forwards results to the landing presenter. */
    private inner class RecordingLoginView : LoginView {
        /**
         * A synchronized list, so adds and reads from different threads do not corrupt it.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override val internalName: String = "LoginFragment"
        override fun clearEmailError() { calls.add("clearEmailError") }
        override fun disableForgotPassword() { calls.add("disableForgotPassword") }
        override fun enableForgotPassword() { calls.add("enableForgotPassword") }
        override fun navigateBack() { calls.add("navigateBack") }
        override fun hideTokenFields() { calls.add("hideTokenFields") }
        override fun showEmailLoginError(error: String, email: String) { calls.add("showEmailLoginError $email") }
        override fun showError(message: String) { calls.add("showError $message") }
        override fun showInvalidEmailError() { calls.add("showInvalidEmailError") }
        override fun showMissingEmailError() { calls.add("showMissingEmailError") }
        override fun showTokenFields() { calls.add("showTokenFields") }
        override fun showLoading() { calls.add("showLoading") }
        override fun hideLoading() { calls.add("hideLoading") }
        /**
         * Records only the first error code and the username, then hands the full response to
         * landing.
         */
        override fun onLoginError(resp: LoginErrorResponse, username: String, password: String) {
            calls.add("onLoginError ${resp.errors.firstOrNull()?.code} $username")
            landing.onLoginError(resp, username, password)
        }
        override fun onLoginSuccess(resp: LoginResponse) {
            calls.add("onLoginSuccess")
            landing.onLoginSuccess(resp)
        }
    }
}
