/*
 * Walks JoinPresenter through joining against AccountStandIn's server, with RecordingJoinView
 * turning every LoginView call into a string. Tests attach the view in one of two ways. Some
 * attach with no email and code, then fill the whole form through fillForm. Others attach with an
 * email and referral code, as from a sign-up link. Each then submits with onForgotPasswordClicked
 * and waits. The tests check the recorded calls in order and the confirmation codes the server
 * holds. They cover invitation-code checks, an existing email, an unknown referral code and
 * resending the email.
 */
package join

import android.app.Application
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.Document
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
import org.threeten.bp.LocalDate
import passwordinput.PasswordValidationResult
import java.util.Collections

/**
 * Joining through JoinPresenter, fed as JoinFragment feeds it: each field's listener calls the
 * presenter method JoinFragment.bindViews wires to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JoinPresenterTest {

    private val standIn = AccountStandIn()
    private val view = RecordingJoinView()
    private lateinit var presenter: JoinPresenter

    @Before
    fun setUp() {
        standIn.start()
        // Unlike the other presenter tests, no one is logged in before the presenter is built.
        presenter = JoinPresenter(standIn.dataManager, standIn.buildInfo, standIn.localeInfo, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /** Fills the form as the fragment's fields report it; null leaves a field empty. */
    private fun fillForm(email: String = NEW_USER, birthDate: LocalDate? = LocalDate.of(1990, 5, 17), code: String = "WELCOME1") {
        presenter.onPasswordChanged("Pat")                 // first name
        presenter.onMfaCodeChanged("Doe")                  // last name
        presenter.onEmailChanged("female")                 // gender
        birthDate?.let { presenter.onUserDataLoaded(it) }  // birth date
        presenter.onDeviceIdChanged("5551234567")          // mobile phone
        presenter.onRegionSelected(email)                  // email
        presenter.onPinEntered(PASSWORD)                   // password
        presenter.onSessionReceived(PasswordValidationResult(true, PASSWORD))
        presenter.onOrganizationChanged(code)              // invitation code
        presenter.onRetryClicked()                         // the code field lost focus
        presenter.awaitIdle()
    }

    @Test
    fun joiningSignsUpAndAsksToCheckTheEmail() {
        // Null email and code, as when join opens without a sign-up link.
        presenter.attachView(view, null, null, false)
        presenter.awaitIdle()
        fillForm()

        presenter.onForgotPasswordClicked()               // the Join button
        presenter.awaitIdle()

        // The service's two documents reach the view in the order served. The confirmation code
        // now held for NEW_USER shows that the sign-up reached the server.
        assertEquals(listOf("doc-terms", "doc-privacy"), view.documents.map { it.id })
        assertTrue(view.calls.containsAll(listOf("showTwoFactorSent", "showOrganizationPicker", "showRegisterScreen")))
        assertNotNull(standIn.server.confirmationCode(NEW_USER))
    }

    @Test
    fun joinStaysDisabledUntilEveryRequiredFieldIsSet() {
        presenter.attachView(view, null, null, false)
        presenter.awaitIdle()
        fillForm(birthDate = null)

        // With the birth date unset, the form records showMfaPrompt and never reaches
        // showTwoFactorSent.
        assertTrue("showMfaPrompt" in view.calls)
        assertTrue("showTwoFactorSent" !in view.calls)
    }

    @Test
    fun theInvitationCodeIsCheckedWithTheService() {
        presenter.attachView(view, null, null, false)
        presenter.awaitIdle()
        // NOPE is checked when fillForm ends with the focus loss; WELCOME1 is then entered and
        // checked the same way.
        fillForm(code = "NOPE")
        presenter.onOrganizationChanged("WELCOME1")
        presenter.onRetryClicked()
        presenter.awaitIdle()

        // Each code check records an error call and then an org-info call. A refused code sets the
        // error and clears the org info. An accepted code clears the error and names the clinic
        // the service returned for it.
        assertEquals(listOf(
            "showRegionError " + standIn.localize(R.string.invalidInvitationCode),
            "showOrgInfo ",
            "showRegionError ",
            "showOrgInfo " + standIn.localize(R.string.joiningFormWillShareWith, mapOf("name" to "Sample Family Clinic"))
        ), view.calls.filter { it.startsWith("showRegionError") || it.startsWith("showOrgInfo") })
    }

    @Test
    fun anExistingEmailIsRefused() {
        presenter.attachView(view, null, null, false)
        presenter.awaitIdle()
        // AccountStandIn.USER already has an account on the server, so the sign-up is refused with
        // that email in the message.
        fillForm(email = AccountStandIn.USER)

        presenter.onForgotPasswordClicked()
        presenter.awaitIdle()

        assertTrue("showUsernameError " + standIn.localize(R.string.userExistsWithEmail, mapOf("email" to AccountStandIn.USER)) in view.calls)
    }

    /** Opens join from a sign-up link with this referral code, enters a valid password and submits. */
    private fun joinByInvitationLink(code: String) {
        presenter.attachView(view, NEW_USER, code, false)
        presenter.awaitIdle()
        presenter.onPinEntered(PASSWORD)
        presenter.onSessionReceived(PasswordValidationResult(true, PASSWORD))
        presenter.onForgotPasswordClicked()
        presenter.awaitIdle()
    }

    @Test
    fun anInvitationLinkOnlyAsksForThePassword() {
        joinByInvitationLink("REF123")

        // The recorded showPasswordError carries the link's email, which attachView was given.
        assertTrue(view.calls.containsAll(listOf("showPasswordError $NEW_USER", "showWelcome", "showTwoFactorSent")))
        // The new account signs in at once, which asks to verify the email first.
        assertEquals("showLoginError UnverifiedEmail $NEW_USER", view.calls.last())
    }

    @Test
    fun anInvitationLinkWithAnUnknownCodeIsRefused() {
        joinByInvitationLink("NOPE-1")

        // last { } takes the latest generic error whatever other calls followed it; the expected
        // message is filled with the app_name text.
        assertEquals("showGenericError " + standIn.localize(R.string.somethingWentWrongJoiningApp,
            mapOf("app" to standIn.localize(R.string.app_name))), view.calls.last { it.startsWith("showGenericError") })
    }

    @Test
    fun resendMailsANewCode() {
        presenter.attachView(view, null, null, false)
        presenter.awaitIdle()
        fillForm()
        presenter.onForgotPasswordClicked()
        presenter.awaitIdle()
        // The code mailed by the first sign-up, read before the resend.
        val first = standIn.server.confirmationCode(NEW_USER)

        presenter.onStart()                                // Resend email
        presenter.awaitIdle()

        assertEquals("showUsernameError " + standIn.localize(R.string.emailResent), view.calls.last())
        // Both codes are only required to exist; the test does not compare them.
        assertNotNull(first)
        assertNotNull(standIn.server.confirmationCode(NEW_USER))
    }

    /**
     * Records each LoginView call as its name followed by its argument, so tests can match exact
     * strings. Some arguments are reduced: showLoginError keeps the first error code and the
     * email, showErrors keeps a count, and showMessage and showOrgInfo drop part of what they get.
     */
    private class RecordingJoinView : LoginView {
        /**
         * A synchronized list, so each add, whichever thread makes it, and each single read go
         * through the same lock.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Holds the last list passed to showDocuments, for the document id check.
         */
        var documents: List<Document> = emptyList()
        override val internalName: String = "JoinFragment"
        private fun record(call: String) { calls.add(call) }
        override fun showSplash() = record("showSplash")
        override fun showWelcome() = record("showWelcome")
        override fun navigateToDashboard() = record("navigateToDashboard")
        override fun showBiometricPrompt() = record("showBiometricPrompt")
        override fun showPinPrompt() = record("showPinPrompt")
        override fun showLoginForm() = record("showLoginForm")
        override fun setLoginEnabled(enabled: Boolean) = record("setLoginEnabled $enabled")
        override fun showEmailError(message: String) = record("showEmailError $message")
        override fun showPasswordError(message: String) = record("showPasswordError $message")
        override fun showOrganizationPicker() = record("showOrganizationPicker")
        override fun showUsernameError(message: String) = record("showUsernameError $message")
        override fun showLoginSuccess() = record("showLoginSuccess")
        override fun onLoginSucceeded(response: LoginResponse) = record("onLoginSucceeded")
        override fun showAccountLocked() = record("showAccountLocked")
        override fun showSessionExpired() = record("showSessionExpired")
        override fun showNoNetwork() = record("showNoNetwork")
        override fun showServerError(message: String) = record("showServerError $message")
        override fun showDefaultError() = record("showDefaultError")
        /**
         * Keeps only the first error code, or null when there is none, and the email; the password
         * is not recorded.
         */
        override fun showLoginError(error: LoginErrorResponse, email: String, password: String) =
            record("showLoginError ${error.errors.firstOrNull()?.code} $email")
        override fun showSupportContact() = record("showSupportContact")
        override fun showTwoFactorSent() = record("showTwoFactorSent")
        override fun showMessage(message: String) = record("showMessage")
        override fun showMfaPrompt() = record("showMfaPrompt")
        override fun showRecoveryOptions() = record("showRecoveryOptions")
        override fun showForgotPassword() = record("showForgotPassword")
        override fun showOrgInfo(message: String, logoUrl: String?) = record("showOrgInfo $message")
        override fun showErrors(errorList: List<SelectOption<String>>) = record("showErrors ${errorList.size}")
        override fun showRegionError(message: String) = record("showRegionError $message")
        override fun hideKeyboard() = record("hideKeyboard")
        override fun showRegisterScreen() = record("showRegisterScreen")
        override fun showSignUpScreen() = record("showSignUpScreen")
        override fun showTermsDialog() = record("showTermsDialog")
        override fun showPasswordReset() = record("showPasswordReset")
        override fun showDocuments(documents: List<Document>) {
            this.documents = documents
            record("showDocuments")
        }
        override fun showLegalNotice() = record("showLegalNotice")
        override fun showPolicy() = record("showPolicy")
        override fun showDisclaimer() = record("showDisclaimer")
        override fun showConsent() = record("showConsent")
        override fun showOnboarding() = record("showOnboarding")
        override fun showMaintenance() = record("showMaintenance")
        override fun showTokenRefresh() = record("showTokenRefresh")
        override fun showGenericError(errorContext: String) = record("showGenericError $errorContext")
        override fun showLoading() = record("showLoading")
        override fun hideLoading() = record("hideLoading")
    }

    companion object {
        /**
         * An email with no account on the server, unlike AccountStandIn.USER.
         */
        const val NEW_USER = "pat.doe@example.org"
        const val PASSWORD = "Join-pass1"
    }
}
