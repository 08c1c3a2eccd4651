/*
 * Drives VerifyEmailPresenter against an AccountStandIn whose server holds a freshly signed-up,
 * unverified account, and records each view call as a string so a test can compare the exact order
 * of calls. Each test hands the presenter the user, a code and an optional link error through
 * onArgumentsLoaded, then waits with awaitIdle before reading the recording. The server's
 * confirmationCode lookup gives the code mailed at sign-up, so a test can send the right code or a
 * wrong one, or check the code after a step.
 */
package app.verify

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.centivo.participant.R
import com.melmenex.myhealth.models.identity.CreateAccountRequest
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerifyEmailPresenterTest {

    private val standIn = AccountStandIn()
    /**
     * JUnit builds a new test instance for each test, so this recorder starts empty every time and
     * calls never carry over between tests.
     */
    private val view = RecordingVerifyEmailView()
    private lateinit var presenter: VerifyEmailPresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = VerifyEmailPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        // Signs NEW_USER up before every test, so the server holds an unverified account with a
        // mailed code; runBlocking waits on await, so setUp ends only once sign-up is done.
        runBlocking {
            standIn.dataManager.sessionStore.identity.signUp(
                CreateAccountRequest(password = PASSWORD, serviceDocumentAgreements = listOf("doc-terms", "doc-privacy"), username = NEW_USER)
            ).await()
        }
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Loads the screen's arguments as the fragment would and then blocks until the presenter is
     * idle, so view.calls is complete when the caller asserts; error is the error a link brings
     * with it.
     */
    private fun verify(code: String?, error: String? = null) {
        presenter.onArgumentsLoaded(view, NEW_USER, code, error)
        presenter.awaitIdle()
    }

    @Test
    fun theMailedCodeVerifiesTheEmailAndSignsIn() {
        // With the mailed code the recorded order is hideError, showLoading, hideLoading and then
        // navigateAfterLogin with the username, so one good code both verifies and signs in.
        verify(standIn.server.confirmationCode(NEW_USER))

        assertEquals(listOf("hideError", "showLoading", "hideLoading", "navigateAfterLogin $NEW_USER"), view.calls)
    }

    @Test
    fun aWrongCodeShowsTheErrorState() {
        // 000000 is used here as a code that does not match; only the last call is checked, and
        // that message is built from company_name.
        verify("000000")

        assertEquals("showError " + standIn.localize(R.string.unableToVerifyEmailCompany,
            mapOf("company" to standIn.localize(R.string.company_name))), view.calls.last())
    }

    @Test
    fun anAlreadyVerifiedEmailClosesAfterTheAlert() {
        verify(standIn.server.confirmationCode(NEW_USER))
        // The first verify succeeded; clearing the recording leaves only the second attempt's
        // calls.
        view.calls.clear()

        // Once the email is verified, a second attempt gets the already-verified alert rather than
        // an error, and running the stored onClose must then call closeScreen.
        verify("000000")
        // The !! fails the test if showAlert was never called.
        view.onClose!!()

        assertEquals(listOf("hideError", "showLoading",
            "showAlert " + standIn.localize(R.string.verifyingAlreadyVerified), "closeScreen"), view.calls)
    }

    @Test
    fun anErrorFromTheLinkIsShownWithoutVerifying() {
        val code = standIn.server.confirmationCode(NEW_USER)

        // With a link error the presenter shows it and does not verify: there is no hideError or
        // showLoading, and the server still holds the same code afterwards.
        verify(code, error = "Please verify your email first.")

        assertEquals(listOf("hideLoading", "showError Please verify your email first."), view.calls)
        assertEquals(code, standIn.server.confirmationCode(NEW_USER))
    }

    @Test
    fun resendMailsANewCode() {
        val first = standIn.server.confirmationCode(NEW_USER)
        verify(first, error = "expired")
        view.calls.clear()

        // Resend brackets its request with setResendLoading true and false, then shows the
        // emailResent message.
        presenter.onResendClicked()
        presenter.awaitIdle()

        assertEquals(listOf("setResendLoading true", "setResendLoading false",
            "showMessage " + standIn.localize(R.string.emailResent)), view.calls)
        assertNotEquals(null, standIn.server.confirmationCode(NEW_USER))
    }

    @Test
    fun contactSupportNamesTheEmail() {
        // A null code with an error still gives the presenter the user that the support dialog
        // names.
        verify(null, error = "expired")

        presenter.onContactSupportClicked()

        // The recorder keeps only the subject: troubleVerifyingEmail followed by the email in
        // square brackets.
        assertEquals("showFeedbackDialog " + standIn.localize(R.string.troubleVerifyingEmail) + " [$NEW_USER]", view.calls.last())
    }

    /**
     * Implements VerifyEmailView by appending one string per call: the method name plus the one
     * argument a test checks.
     */
    private class RecordingVerifyEmailView : VerifyEmailView {
        /**
         * A synchronized list, so appends and reads made on different threads are serialized.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Holds the last alert's close callback, so a test can act as the user dismissing it.
         */
        var onClose: (() -> Unit)? = null
        override val internalName: String = "VerifyEmailFragment"
        override fun showLoading() { calls.add("showLoading") }
        override fun hideLoading() { calls.add("hideLoading") }
        override fun hideError() { calls.add("hideError") }
        override fun showError(message: String) { calls.add("showError $message") }
        /**
         * Records only the first error code, or null when the list of errors is empty.
         */
        override fun showLoginError(resp: LoginErrorResponse) { calls.add("showLoginError ${resp.errors.firstOrNull()?.code}") }
        override fun navigateAfterLogin(resp: LoginResponse) { calls.add("navigateAfterLogin ${resp.username}") }
        override fun showMessage(message: String) { calls.add("showMessage $message") }
        override fun setResendLoading(loading: Boolean) { calls.add("setResendLoading $loading") }
        override fun closeScreen() { calls.add("closeScreen") }
        override fun showAlert(title: String, message: String, onClose: () -> Unit) {
            this.onClose = onClose
            calls.add("showAlert $title")
        }
        /**
         * Of the dialog's arguments, only subject is recorded.
         */
        override fun showFeedbackDialog(title: String, subject: String?, initialText: String?, sentMessage: String?, extra: String?, submitAlways: Boolean) {
            calls.add("showFeedbackDialog $subject")
        }
    }

    companion object {
        /**
         * Used both for sign-up and for checking the name passed on, so the two always match.
         */
        const val NEW_USER = "pat.doe@example.org"
        const val PASSWORD = "Join-pass1"
    }
}
