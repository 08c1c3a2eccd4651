package app.onboarding.tracking

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.centivo.participant.R
import com.google.gson.JsonParser
import com.melmenex.myhealth.models.common.Option
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigureTrackingPresenterTest {

    /**
     * The default seed gets a route that answers the tracking-options request with a title, cancel
     * and submit texts and two options, which the assertions below read back.
     */
    private val standIn = AccountStandIn(AccountStandIn.defaultSeed().apply {
        getAsJsonObject("routes").add("GET showboat/v1/preferences/*/get-tracking-options/", JsonParser.parseString(
            """{"data": {"title-text": "What would you like to track?", "cancel-text": "Not now", "submit-text": "Next",
               "options": [{"name": "Blood pressure", "value": "blood-pressure"}, {"name": "Weight", "value": "weight"}]}}"""
        ))
    })
    private val view = RecordingTrackingView()
    private lateinit var presenter: ConfigureTrackingPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ConfigureTrackingPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theChosenOptionsAreSavedAndTheStepCloses() {
        presenter.attach(view)
        presenter.awaitIdle()

        presenter.setOptionSelected("weight", true)
        presenter.submitClicked()
        presenter.awaitIdle()

        assertEquals(listOf("Blood pressure", "Weight"), view.shown.map { it.name })
        // The load clears the options before it shows the texts and options; selecting weight
        // hides the empty state, and submit closes the step.
        assertEquals(listOf("clearOptions", "setTitle What would you like to track?", "setOptions",
            "setCancelText Not now", "setSubmitText Next", "hideEmptyState", "close"), view.calls)
    }

    @Test
    fun submitIsEnabledOnlyWhileAnOptionIsChosen() {
        presenter.attach(view)
        presenter.awaitIdle()
        // Drops the load's calls so that only the calls caused by the selections are compared.
        view.calls.clear()

        presenter.setOptionSelected("weight", true)
        presenter.setOptionSelected("blood-pressure", true)
        presenter.setOptionSelected("weight", false)
        presenter.setOptionSelected("blood-pressure", false)

        // Each change reports whether any option is still chosen. Weight on, blood pressure on,
        // and weight off with blood pressure still on all hide the empty state; blood pressure off
        // leaves none chosen and shows it.
        assertEquals(listOf("hideEmptyState", "hideEmptyState", "hideEmptyState", "showEmptyState"), view.calls)
    }

    @Test
    fun aFailedLoadOffersARetry() {
        // Stopping the server before attach makes the initial load fail.
        standIn.server.stop()
        presenter.attach(view)
        presenter.awaitIdle()

        assertEquals(listOf("showError " + standIn.localize(R.string.somethingWentWrongGettingSelections) + " retry"), view.calls)
        assertTrue(view.retry != null)
    }

    private class RecordingTrackingView : TrackingView {
        /**
         * Synchronized, so that adds made by the presenter and reads made by the test don't
         * interleave.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        var shown: List<Option> = emptyList()
        var retry: (() -> Unit)? = null
        override val internalName: String = "ConfigureTrackingFragment"
        override fun clearOptions() { calls.add("clearOptions") }
        override fun setOptions(options: List<Option>) {
            shown = options
            calls.add("setOptions")
        }
        override fun setTitle(text: String) { calls.add("setTitle $text") }
        override fun setCancelText(text: String) { calls.add("setCancelText $text") }
        override fun setSubmitText(text: String) { calls.add("setSubmitText $text") }
        override fun close() { calls.add("close") }
        override fun showEmptyState() { calls.add("showEmptyState") }
        override fun hideEmptyState() { calls.add("hideEmptyState") }
        override fun showError(message: String, action: (() -> Unit)?) {
            retry = action
            // The " retry" suffix is written only when an action came with the error, so
            // assertions on calls also check that a retry was offered.
            calls.add("showError $message" + if (action != null) " retry" else "")
        }
    }
}
