/*
 * Checks ResetPasswordPresenterImpl against AccountStandIn. setUp starts AccountStandIn, builds
 * the presenter from its data manager, locale info, localizer and dispatcher, and sends a
 * forgot-password request for AccountStandIn.USER, so the server can hand out that user's
 * confirmation code. Each test attaches RecordingResetPasswordView and calls the presenter's
 * callbacks in the order the screen would. It waits with awaitIdle where work runs in the
 * background, then compares the view calls, which are recorded as plain strings. tearDown detaches
 * the presenter before it stops AccountStandIn.
 */
package passwordreset

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.centivo.participant.R
import com.melmenex.myhealth.models.identity.ForgotPasswordRequest
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.models.identity.LoginResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import passwordinput.PasswordValidationResult
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResetPasswordPresenterImplTest {

    private val standIn = AccountStandIn()
    /**
     * JUnit makes a new test instance for each test method, so this recorder starts empty in every
     * test.
     */
    private val view = RecordingResetPasswordView()
    private lateinit var presenter: ResetPasswordPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = ResetPasswordPresenterImpl(standIn.dataManager, standIn.localeInfo, standIn.localizer, standIn.dispatcher)
        // The request is awaited here so that every test starts after the server has taken the
        // request and holds a code for the user.
        runBlocking {
            standIn.dataManager.sessionStore.identity.forgotPassword(ForgotPasswordRequest("en_US", AccountStandIn.USER)).await()
        }
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Runs a whole submit: attach with the given code, type the password, mark it valid, tap
     * submit. awaitIdle comes last so that all background work started by the tap has finished
     * before the caller checks view.calls.
     */
    private fun reset(code: String?, password: String) {
        presenter.attachView(view, AccountStandIn.USER, code)
        presenter.onPasswordChanged(password)
        // Without a valid result the submit button stays disabled, as
        // theFormIsShownAndSubmitWaitsForAValidPassword shows, so the helper reports the password
        // as valid before it taps.
        presenter.onPasswordValidated(PasswordValidationResult(true, password))
        presenter.onResetPasswordClicked()
        presenter.awaitIdle()
    }

    @Test
    fun theMailedCodeSetsTheNewPasswordAndSignsIn() {
        reset(standIn.server.confirmationCode(AccountStandIn.USER), NEW_PASSWORD)

        // The login success is the second-to-last recorded call, because one more view call
        // follows it.
        assertEquals("onLoginSucceeded ${AccountStandIn.USER}", view.calls.dropLast(1).last())
        // Logging in with NEW_PASSWORD shows that the reset changed the password on the server as
        // well as in the view.
        runBlocking { standIn.dataManager.sessionStore.identity.login(LoginRequest(AccountStandIn.USER, NEW_PASSWORD)).await() }
    }

    @Test
    fun theFormIsShownAndSubmitWaitsForAValidPassword() {
        // attachView alone records four calls: hideErrorViews, clearPassword, submit disabled and
        // showForm.
        presenter.attachView(view, AccountStandIn.USER, "123456")
        // An invalid result disables submit again, and only the valid result that follows enables
        // it.
        presenter.onPasswordValidated(PasswordValidationResult(false, "short"))
        presenter.onPasswordValidated(PasswordValidationResult(true, NEW_PASSWORD))

        assertEquals(listOf("hideErrorViews", "clearPassword", "submit disabled", "showForm",
            "submit disabled", "submit enabled"), view.calls)
    }

    @Test
    fun aWrongCodeShowsTheErrorViews() {
        // This code does not match the one the server mailed, so the server refuses the reset.
        // Submit loading turns on and off, then the form gives way to the error views.
        reset("000000", NEW_PASSWORD)

        assertEquals(listOf("setSubmitLoading true", "setSubmitLoading false", "hideForm", "showErrorViews"), view.calls.takeLast(4))
    }

    @Test
    fun resendMailsANewCode() {
        presenter.attachView(view, AccountStandIn.USER, "000000")
        // Clearing drops the calls made by attachView, so the list below holds only the resend and
        // return calls.
        view.calls.clear()

        presenter.onResendEmailClicked()
        presenter.awaitIdle()
        // No awaitIdle follows, because returnToSignIn is already recorded when this call returns,
        // after the resend message.
        presenter.onReturnToSignInClicked()

        assertEquals(listOf("setResendLoading true", "setResendLoading false",
            "showMessage " + standIn.localize(R.string.sendingPasswordResetEmail), "returnToSignIn"), view.calls)
    }

    private class RecordingResetPasswordView : ResetPasswordView {
        /**
         * The list is synchronized, so additions from the presenter's coroutines and reads on the
         * test thread share one lock.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override val internalName: String = "ResetPasswordFragment"
        override fun clearPassword() { calls.add("clearPassword") }
        override fun hideForm() { calls.add("hideForm") }
        // The fragment enables the submit button here, and disables it in disableSubmitButton.
        override fun enableSubmitButton() { calls.add("submit enabled") }
        override fun hideErrorViews() { calls.add("hideErrorViews") }
        override fun returnToSignIn() { calls.add("returnToSignIn") }
        override fun showForm() { calls.add("showForm") }
        override fun disableSubmitButton() { calls.add("submit disabled") }
        override fun showErrorViews() { calls.add("showErrorViews") }
        override fun showMessage(message: String) { calls.add("showMessage $message") }
        /**
         * Only the username is recorded, so tests can compare it with AccountStandIn.USER.
         */
        override fun onLoginSucceeded(response: LoginResponse) { calls.add("onLoginSucceeded ${response.username}") }
        override fun onLoginFailed(response: LoginErrorResponse, username: String, password: String) {
            // Only the first error code is recorded. It is "null" when the response has no errors.
            calls.add("onLoginFailed ${response.errors.firstOrNull()?.code}")
        }
        override fun setSubmitLoading(loading: Boolean) { calls.add("setSubmitLoading $loading") }
        override fun setResendLoading(loading: Boolean) { calls.add("setResendLoading $loading") }
        override fun showFeedbackDialog(title: String, subject: String?, initialText: String?, sentMessage: String?, extra: String?, submitAlways: Boolean) {
            calls.add("showFeedbackDialog $subject")
        }
    }

    companion object {
        /**
         * The same value sets the new password and then logs in with it, so both steps must use
         * this one constant.
         */
        const val NEW_PASSWORD = "Brand-new-pass2"
    }
}
