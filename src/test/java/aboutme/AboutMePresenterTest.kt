/*
 * Checks AboutMePresenter against the account that AccountStandIn serves, using
 * RecordingAboutMeView to capture what the presenter shows. setUp starts standIn, logs in and
 * builds the presenter with a FeatureGate over its own FEATURE_PREFS file. It then attaches the
 * view and calls awaitIdle, so whatever attach starts has finished before a test reads the
 * recording. Each test calls presenter actions, waits again and compares recorded call names,
 * values, or the records the server stored. tearDown detaches the presenter before stopping
 * standIn, the reverse of setUp.
 */
package aboutme

import android.app.Application
import android.content.Context
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.FeatureGate
import app.prefs.SharedPrefsStore
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutMePresenterTest {

    private val standIn = AccountStandIn()
    private val view = RecordingAboutMeView()
    private lateinit var presenter: AboutMePresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        // The FeatureGate reads a private preferences file named FEATURE_PREFS in the standIn
        // context, not the session preferences.
        val features = FeatureGate(SharedPrefsStore(standIn.context.getSharedPreferences("FEATURE_PREFS", Context.MODE_PRIVATE)))
        presenter = AboutMePresenter(features, standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theAccountIsShownAsTheServiceHasIt() {
        // The gender is expected to be empty, and only the year of the birth date is checked, so
        // the test does not rely on how the date is formatted.
        assertEquals("Sam Sample", view.values["name"])
        assertEquals("", view.values["gender"])
        assertEquals(true, view.values["birthDate"]?.contains("1980"))
        // The seeded token grants the sharing feature.
        assertEquals(listOf("showShareAction"), view.calls.filter { it.endsWith("ShareAction") })
    }

    @Test
    fun confirmingDeletionSendsAnArchiveRequest() {
        presenter.onDelete()
        presenter.onDeleteAccountConfirmed()
        presenter.awaitIdle()

        // Filtering on "Delete" keeps only the deletion calls: onDelete asks for confirmation,
        // then the confirmed request shows progress and hides it, in that order.
        assertEquals(listOf("showDeleteConfirmation", "showDeleteProgress", "hideDeleteProgress"), view.calls.filter { it.contains("Delete") })
        // The request is checked on the server side: the list must hold exactly one archive
        // request, whose individual-id is the logged-in session's.
        val requests = standIn.server.store.records("identity/archive-requests")
        assertEquals(listOf(standIn.session.individualId), requests.map { it.getAsJsonObject("attributes").get("individual-id").asString })
    }

    @Test
    fun aFailedDeletionRequestSaysSo() {
        // With the server stopped, the archive request cannot succeed.
        standIn.server.stop()

        presenter.onDeleteAccountConfirmed()
        presenter.awaitIdle()

        // Progress is still hidden before the error is shown, and no confirmation appears because
        // onDelete was never called.
        assertEquals(listOf("showDeleteProgress", "hideDeleteProgress", "showDeleteAccountError"), view.calls.filter { it.contains("Delete") })
    }

    @Test
    fun contactingSupportOpensTheSupportForm() {
        presenter.onContactSupport()

        // The dialog arguments are read from the map the recording view captured; the subject is
        // recorded there but not checked.
        assertEquals("Contact support", view.feedback?.get("title"))
        assertEquals("Additional information", view.feedback?.get("extra"))
        assertEquals("Your request was sent. Support will contact you soon.", view.feedback?.get("sentMessage"))
    }
}

/**
 * Records each view call either as its name in calls or as the latest value in values under a
 * fixed key. showError keeps its text inside the call entry. Only the last showFeedbackDialog is
 * kept, and its initialText and submitAlways are dropped.
 */
class RecordingAboutMeView : AboutMeView {
    val calls = mutableListOf<String>()
    val values = mutableMapOf<String, String>()
    var feedback: Map<String, String?>? = null

    override val internalName: String = "AboutMeFragment"
    /**
     * A null photo URL is stored as an empty string.
     */
    override fun setPhotoUrl(url: String?) { values["photo"] = url.orEmpty() }
    override fun setName(name: String) { values["name"] = name }
    override fun setBirthDate(date: String) { values["birthDate"] = date }
    override fun setGender(gender: String) { values["gender"] = gender }
    override fun setEmail(email: String) { values["email"] = email }
    override fun setMobilePhone(phone: String) { values["phone"] = phone }
    override fun showShareAction() { calls += "showShareAction" }
    override fun hideShareAction() { calls += "hideShareAction" }
    override fun showError(errorText: String) { calls += "showError $errorText" }
    override fun showShareSheet() { calls += "showShareSheet" }
    override fun showInterviewCleared() { calls += "showInterviewCleared" }
    override fun showDeleteProgress() { calls += "showDeleteProgress" }
    override fun hideDeleteProgress() { calls += "hideDeleteProgress" }
    override fun showDeleteConfirmation() { calls += "showDeleteConfirmation" }
    override fun showDeleteAccountError() { calls += "showDeleteAccountError" }
    override fun navigateToEdit() { calls += "navigateToEdit" }
    override fun navigateToChangePassword() { calls += "navigateToChangePassword" }
    override fun showFeedbackDialog(title: String, subject: String?, initialText: String?, sentMessage: String?, extra: String?, submitAlways: Boolean) {
        feedback = mapOf("title" to title, "subject" to subject, "sentMessage" to sentMessage, "extra" to extra)
    }
}
