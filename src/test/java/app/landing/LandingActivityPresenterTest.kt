package app.landing

import android.app.Application
import app.api.toLoginErrorResponse
import com.centivo.participant.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmenex.myhealth.models.identity.LoginError
import com.melmenex.myhealth.models.identity.LoginErrorResponse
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LandingActivityPresenterTest {

    /**
     * participantSeed strips organization codes from the default account and adds a provider
     * account, which the care team test logs in with.
     */
    private val standIn = AccountStandIn(participantSeed())
    private val view = RecordingJoinScreenView()
    private lateinit var presenter: LandingActivityPresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = LandingActivityPresenter(standIn.buildInfo, standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view, false)
        // Without the wait, work started by attach could record calls after the clear below and
        // leak into a test's assertions.
        presenter.awaitIdle()
        view.calls.clear()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Runs a login that must fail and returns its error response; the first !! fails the test if
     * the login succeeds, the second if the exception does not convert.
     */
    private fun loginError(username: String, password: String): LoginErrorResponse = runBlocking {
        runCatching { standIn.dataManager.sessionStore.identity.login(LoginRequest(username, password)).await() }
            .exceptionOrNull()!!.toLoginErrorResponse()!!
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        presenter.showSocialLogin("new@example.org", "INVITE")
        presenter.showRecoveryPrompt("new@example.org", "123456")
        presenter.showLoginError("new@example.org", "654321")
        // No session is saved in this test, so onLoginStarted is expected to add nothing, unlike
        // the logged-in case below.
        presenter.onLoginStarted()

        assertEquals(listOf(
            "showJoinScreen new@example.org INVITE",
            "showJoinDetails new@example.org 123456",
            "showTermsPrompt new@example.org 654321"
        ), view.calls)
    }

    @Test
    fun aSavedSessionSkipsTheLandingPage() {
        // Saving a session first makes onLoginStarted only hide the join loading.
        standIn.logIn()

        presenter.onLoginStarted()

        assertEquals(listOf("hideJoinLoading"), view.calls)
    }

    @Test
    fun aVerifyLinkForAnotherAccountAsksFirst() {
        standIn.logIn()

        presenter.showRecoveryPrompt("new@example.org", "123456")
        // Both captured actions run, confirm first and then cancel, and together they must add
        // exactly hideJoinLoading and showJoinDetails after the prompt.
        view.confirm!!()
        view.cancel!!()

        assertEquals(
            "showJoinConfirm " + standIn.localize(R.string.verifyingAlreadySignedIn,
                mapOf("email" to "new@example.org", "currentEmail" to AccountStandIn.USER)),
            view.calls[0]
        )
        assertEquals(listOf("hideJoinLoading", "showJoinDetails new@example.org 123456"), view.calls.drop(1))
    }

    @Test
    fun aRootedDeviceIsWarnedUntilTheUserContinues() {
        // Across two attaches with true and an onLoginRetry between them, the only call expected
        // is a single onJoinDismissed.
        presenter.attach(view, true)
        presenter.onLoginRetry()
        presenter.attach(view, true)

        assertEquals(listOf("onJoinDismissed"), view.calls)
    }

    @Test
    fun loginErrorsShowTheirMessages() {
        // Three error shapes: a wrong password for a known user maps to invalidPassword, an
        // unknown email to emailNotFound with the email filled in, and a hand-built unknown code
        // to the generic sign-in message; each is followed by hideLoadingSpinner.
        presenter.onLoginError(loginError(AccountStandIn.USER, "wrong-pass1"), AccountStandIn.USER, "wrong-pass1")
        presenter.onLoginError(loginError("nobody@example.org", "Any-pass1"), "nobody@example.org", "Any-pass1")
        presenter.onLoginError(LoginErrorResponse(listOf(LoginError("400", "", "SomethingElse", null))))

        assertEquals(listOf(
            "showJoinError " + standIn.localize(R.string.invalidPassword), "hideLoadingSpinner",
            "showJoinError " + standIn.localize(R.string.emailNotFound, mapOf("email" to "nobody@example.org")), "hideLoadingSpinner",
            "showJoinError " + standIn.localize(R.string.somethingWentWrongSigningIn), "hideLoadingSpinner"
        ), view.calls)
    }

    @Test
    fun documentsToAgreeToAreShownAndAcceptingThemLogsIn() {
        // A pending service document makes even the correct password fail with a request to agree,
        // which the presenter turns into showDocuments.
        addServiceDocument("doc-consent")

        presenter.onLoginError(loginError(AccountStandIn.USER, AccountStandIn.PASSWORD), AccountStandIn.USER, AccountStandIn.PASSWORD)
        assertEquals(listOf("doc-consent"), view.documents.map { it.id })

        presenter.documentsAccepted()
        presenter.awaitIdle()

        assertTrue(standIn.session.isLoggedIn)
        // Filtering to the three loading calls and taking the last three checks their order
        // whatever else was recorded between them.
        assertEquals(listOf("showLoading", "hideLoading", "hideJoinLoading"), view.calls.filter { it in listOf("showLoading", "hideLoading", "hideJoinLoading") }.takeLast(3))
    }

    @Test
    fun aSecondAgreementRequestShowsTheNewDocumentsToo() {
        addServiceDocument("doc-consent")
        presenter.onLoginError(loginError(AccountStandIn.USER, AccountStandIn.PASSWORD), AccountStandIn.USER, AccountStandIn.PASSWORD)
        // The second document is added after the first is shown, so the login retried on accepting
        // fails again and asks for the new one only.
        addServiceDocument("doc-research")

        presenter.documentsAccepted()
        presenter.awaitIdle()

        assertEquals(listOf("doc-research"), view.documents.map { it.id })
        assertFalse(standIn.session.isLoggedIn)
    }

    @Test
    fun anAccountOfTheOtherAppIsNotSaved() {
        val careTeam = runBlocking {
            standIn.dataManager.sessionStore.identity.login(LoginRequest(CARE_TEAM, AccountStandIn.PASSWORD)).await()
        }

        // A provider account must not be saved; only the title of showJoinOptions is recorded, so
        // the localized warning naming both apps is what gets compared.
        presenter.onLoginSuccess(careTeam)

        assertFalse(standIn.session.isLoggedIn)
        assertEquals(listOf("showJoinOptions " + standIn.localize(R.string.participantAppLoginWarning, mapOf(
            "participantApp" to standIn.localize(R.string.participant_app_name),
            "providerApp" to standIn.localize(R.string.provider_app_name)
        ))), view.calls)
    }

    private fun addServiceDocument(id: String) {
        // The id also serves as the document's type and title, so a test can add several distinct
        // documents by id alone.
        standIn.server.store.put("identity/service-documents", JsonParser.parseString(
            """{"id": "$id", "attributes": {"type": "$id", "version": "1", "title": "$id", "created-time": "2024-01-01T00:00:00Z"}}"""
        ).asJsonObject)
    }

    companion object {
        const val CARE_TEAM = "care.team@example.org"

        /**
         * The default seed with its account outside any organization, as a participant, and a
         * second account, a care team account of the seeded organization.
         */
        fun participantSeed(): JsonObject = AccountStandIn.defaultSeed().apply {
            val accounts = getAsJsonArray("accounts")
            // The removal runs before the care team account is appended, so that account is the
            // only one left with an organization code.
            accounts.forEach { it.asJsonObject.remove("organization-code") }
            accounts.add(JsonParser.parseString(
                """{"username": "$CARE_TEAM", "password": "${AccountStandIn.PASSWORD}", "first-name": "Casey",
                   "last-name": "Care", "organization-code": "WELCOME1", "account-type": "provider"}"""
            ))
        }
    }
}
