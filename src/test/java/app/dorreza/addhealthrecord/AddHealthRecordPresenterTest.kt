/*
 * Checks AddHealthRecordPresenter with a logged-in account and a fixed clock. openForm attaches
 * the presenter for a chart type and returns the initial form data. The save tests change a copy
 * of that data, pass it to updateValue and call saveClicked. They then inspect the stored reading
 * and the setSaveLoading and closeDialog calls. Sleep validation is checked directly through
 * validateValue, without saving.
 */
package app.dorreza.addhealthrecord

import android.app.Application
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class AddHealthRecordPresenterTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-03-10T07:45:00Z"), ZoneId.of("America/New_York")))
    private val standIn = AccountStandIn()
    private val view = recorder<AddHealthRecordView>()
    private lateinit var presenter: AddHealthRecordPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = AddHealthRecordPresenter(ChartInfoManager(standIn.dataManager, standIn.dispatcher), standIn.localeInfo, clock,
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun openForm(chartType: String): JsonObject {
        presenter.attach(view.view, chartType)
        presenter.awaitIdle()
        // Argument 0 of showForm is the title and argument 2 is the form data. single fails if the
        // form was shown more than once.
        return view.args("showForm").single()[2] as JsonObject
    }

    @Test
    fun aReadingFromTheFormIsSavedAndTheDialogCloses() {
        val form = openForm("BodyMass")
        assertEquals("Add weight reading", view.args("showForm").single()[0])
        assertEquals("2024-03-10 07:45:00", form.get("time").asString)

        // deepCopy leaves the recorded form object untouched, and updateValue gets a new object
        // with the value added.
        presenter.updateValue(form.deepCopy().apply { addProperty("value", 179.8) })
        presenter.saveClicked()
        presenter.awaitIdle()

        val reading = standIn.server.store.records("showboat/chart-readings").map { it.getAsJsonObject("attributes") }
            .single { it.get("chart-id").asString == "BodyMass" && it.has("individual-id") }
        assertEquals(179.8, reading.get("value").asDouble, 0.0)
        // The value is stored in pounds, and its label is the same number as text: 179.8 gives
        // "179.8".
        assertEquals("lb", reading.get("input-unit").asString)
        assertEquals("179.8", reading.get("value-label").asString)
        // Loading is switched on, then off, once each.
        assertEquals(listOf(listOf<Any?>(true), listOf<Any?>(false)), view.args("setSaveLoading"))
        assertEquals(listOf(listOf<Any?>(true)), view.args("closeDialog"))
    }

    @Test
    fun aFailedSaveStopsLoadingAndShowsTheError() {
        val form = openForm("BodyMass")
        presenter.updateValue(form.deepCopy().apply { addProperty("value", 179.8) })
        // The server stops after the form has loaded, so only the save request fails.
        standIn.server.stop()

        presenter.saveClicked()
        presenter.awaitIdle()

        assertEquals(listOf(listOf<Any?>(true), listOf<Any?>(false)), view.args("setSaveLoading"))
        assertEquals(standIn.localize(R.string.genericErrorContextAddReading), view.last("showGenericError"))
        // On failure the dialog stays open.
        assertTrue(view.args("closeDialog").isEmpty())
    }

    @Test
    fun sleepOfMoreThan23HoursIsRefused() {
        openForm("SleepAnalysis")
        val night = JsonObject().apply {
            addProperty("beginTime", "2024-03-09 22:00:00")
            addProperty("endTime", "2024-03-10 06:30:00")
        }
        // An 8.5-hour night returns null, which means no validation error.
        assertNull(presenter.validateValue(night))

        // Moving wake-up to 22:30 the next day makes the span 24.5 hours. That exceeds the 23-hour
        // limit, so the localized error comes back.
        night.addProperty("endTime", "2024-03-10 22:30:00")
        assertEquals(standIn.localize(R.string.inputValidationSleepExceedsMax), presenter.validateValue(night)?.message)
    }
}
