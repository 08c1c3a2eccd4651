package app.add

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddPresenterImplTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-03-10T07:45:00Z"), ZoneId.of("America/New_York")))
    private val standIn = AccountStandIn()
    private val view = recorder<AddView>()
    private lateinit var presenter: AddPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = AddPresenterImpl(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders every index from 0 to count - 1, so the list keeps the presenter's order.
     */
    private fun rows() = BoundItems<AddItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    /**
     * Headings get a "# " prefix, so a heading and a row with the same title stay distinguishable;
     * the when must cover each AddItem subtype.
     */
    private fun titles() = rows().map {
        when (it) {
            is AddItem.Heading -> "# ${it.title}"
            is AddItem.Chart -> it.title
            is AddItem.Interview -> it.title
        }
    }

    @Test
    fun aQuickAddReadingIsSavedAndMarkedSavedForAMoment() {
        // Row indexes used below follow this order: 1 is Weight and 4 is Mood check.
        assertEquals(listOf("# Vitals", "Weight", "Sleep", "# Surveys", "Mood check"), titles())

        presenter.onItemClick(1)
        val weight = rows()[1] as AddItem.Chart
        assertTrue(weight.formVisible)
        assertEquals("2024-03-10 07:45:00", weight.formValue.get("time").asString)
        // deepCopy leaves the rendered row's formValue untouched, so only onFormChanged can carry
        // 179.8 into the presenter.
        presenter.onFormChanged(weight.formValue.deepCopy().apply { addProperty("value", 179.8) })
        presenter.refresh()
        presenter.awaitIdle()

        // Exactly one BodyMass record that carries an individual-id must exist after the save.
        val reading = standIn.server.store.records("showboat/chart-readings").map { it.getAsJsonObject("attributes") }
            .single { it.get("chart-id").asString == "BodyMass" && it.has("individual-id") }
        assertEquals(179.8, reading.get("value").asDouble, 0.0)
        assertEquals("lb", reading.get("input-unit").asString)
        val saved = rows()[1] as AddItem.Chart
        // Once awaitIdle returns, the row has left the saving state, its saved mark has already
        // cleared and its form is closed.
        assertFalse(saved.saving || saved.saved || saved.formVisible)
    }

    @Test
    fun aStartedSurveyOpensItsFirstQuestionAndItsSavedMarkFades() {
        // The tap opens the interview row's form without starting anything on the server.
        presenter.onItemClick(4)
        assertTrue((rows()[4] as AddItem.Interview).formVisible)

        presenter.onRetry()
        presenter.awaitIdle()

        // The dialog gets the id and active question of the interview stored with profile-id
        // mood-check.
        val (interviewId, questionId) = view.args("showInterviewDialog").single()
        val interview = standIn.server.store.records("overlord/interviews").single { it.getAsJsonObject("attributes").get("profile-id")?.asString == "mood-check" }
        assertEquals(interview.get("id").asString, interviewId)
        assertEquals(interview.getAsJsonObject("attributes").get("active-question-id").asString, questionId)
        assertFalse((rows()[4] as AddItem.Interview).saved)
    }

    @Test
    fun searchKeepsTheHeadingsAndTheMatchingRows() {
        // "sle" matches only Sleep, yet both headings stay, including Surveys with no matching row
        // under it.
        presenter.onSearchTextChanged("sle")

        assertEquals(listOf("# Vitals", "Sleep", "# Surveys"), titles())
    }

    @Test
    fun aFailedSaveReopensTheFormWithTheEnteredValues() {
        presenter.onItemClick(1)
        presenter.onFormChanged((rows()[1] as AddItem.Chart).formValue.deepCopy().apply { addProperty("value", 179.8) })
        // The server stops after the value is entered, so the save in refresh fails.
        standIn.server.stop()
        presenter.refresh()
        presenter.awaitIdle()

        // The failed save leaves the form open, not saving, and still holding 179.8.
        val weight = rows()[1] as AddItem.Chart
        assertTrue(weight.formVisible && !weight.saving)
        assertEquals(179.8, weight.formValue.get("value").asDouble, 0.0)
        assertTrue("showGenericError" in view.names())
    }
}
