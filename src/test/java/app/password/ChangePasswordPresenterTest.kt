package app.password

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.melmenex.myhealth.models.identity.LoginRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import passwordinput.PasswordValidationResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePasswordPresenterTest {

    private val standIn = AccountStandIn()
    private val calls = mutableListOf<String>()
    private val view = object : ChangePasswordView {
        override val internalName: String = "ChangePasswordFragment"
        override fun enableSubmitButton() { calls += "enableSubmit" }
        override fun navigateToLanding() { calls += "navigateToLanding" }
        override fun disableSubmitButton() { calls += "disableSubmit" }
        override fun showError(message: String) { calls += "showError $message" }
        override fun close() { calls += "close" }
        // Loading calls are not recorded, so calls.last() is the outcome of a submit.
        override fun showLoading() = Unit
        override fun hideLoading() = Unit
    }
    private lateinit var presenter: ChangePasswordPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ChangePasswordPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Sets both fields and then reports the new password as valid, in the order a user's input
     * would produce.
     */
    private fun enter(old: String, new: String) {
        presenter.onOldPasswordChanged(old)
        presenter.onNewPasswordChanged(new)
        presenter.onPasswordValidated(PasswordValidationResult(true, new))
    }

    /**
     * Blocks on a real login with the account's user and the given password; any thrown failure
     * counts as false.
     */
    private fun canLogIn(password: String) = runBlocking {
        runCatching { standIn.dataManager.sessionStore.identity.login(LoginRequest(AccountStandIn.USER, password)).await() }.isSuccess
    }

    @Test
    fun thePasswordIsChangedAndTheScreenCloses() {
        enter(AccountStandIn.PASSWORD, "Better-pass2")
        presenter.changePasswordClicked()
        presenter.awaitIdle()

        assertEquals("close", calls.last())
        assertTrue(canLogIn("Better-pass2"))
        // The old password must be refused once the change has gone through.
        assertFalse(canLogIn(AccountStandIn.PASSWORD))
    }

    @Test
    fun aWrongCurrentPasswordIsReported() {
        enter("Not-the-one1", "Better-pass2")
        presenter.changePasswordClicked()
        presenter.awaitIdle()

        assertEquals("showError The current password is not correct.", calls.last())
    }

    @Test
    fun notStayingSignedInEndsTheSession() {
        // Toggled before submitting, so the change takes the path that signs out and returns to
        // landing.
        presenter.toggleKeepSignedIn()
        enter(AccountStandIn.PASSWORD, "Better-pass2")
        presenter.changePasswordClicked()
        presenter.awaitIdle()

        assertEquals("navigateToLanding", calls.last())
        assertFalse(standIn.session.isLoggedIn)
    }

    @Test
    fun submittingNeedsTheCurrentPasswordAndAValidNewOne() {
        presenter.onPasswordValidated(PasswordValidationResult(true, "Better-pass2"))
        presenter.onOldPasswordChanged("x")
        presenter.onPasswordValidated(PasswordValidationResult(false, "short"))

        // A valid new password without a current one disables submit, and adding "x" as the
        // current password enables it. A failing validation then disables it again.
        assertEquals(listOf("disableSubmit", "enableSubmit", "disableSubmit"), calls)
    }
}
