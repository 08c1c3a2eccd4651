/*
 * Checks the detail screen for one scheduled dose. open seeds statement s1 with one scheduler a at
 * 08:00, plus any taken records, then loads it through saveMeal with the day and scheduler id and
 * waits. The tests take, skip or flip the dose and read the taken-medication records straight from
 * the server store. They also move the week pager and open the edit and history screens. A
 * statement id the seed lacks ends in the loading error.
 */
package app.medications.details

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.medications.MedicationSeed.scheduler
import app.medications.MedicationSeed.statement
import app.medications.MedicationSeed.taken
import app.time.Clock
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedicationDetailsPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<SaveMealView>()
    private lateinit var presenter: MedicationDetailsPresenter

    /**
     * statementId lets one test ask for a statement that isn't seeded, while the scheduler id is
     * always a.
     */
    private fun open(doses: String = "", statementId: String = "s1") {
        // Scheduler a appears both nested in the statement and as its own record tied to s1.
        standIn = AccountStandIn(careSeed("""{
            "caredb/medication-statements": [${statement("s1", "Aspirin", schedulers = scheduler("a", "2024-05-08 08:00:00"))}],
            "caredb/medication-schedulers": [{"id": "a", "attributes": {"medication-statement-id": "s1"}}],
            "caredb/medication-taken-medications": [$doses]}""")).start()
        standIn.logIn()
        presenter = MedicationDetailsPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.saveMeal(view.view, statementId, "2024-05-08", "a")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Attributes of every taken-medication record on the server.
     */
    private fun doses(): List<JsonObject> =
        standIn.server.store.records("caredb/medication-taken-medications").map { it.getAsJsonObject("attributes") }

    @Test
    fun takingTheDoseOfTheDayRecordsItAndCountsIt() {
        open()
        assertEquals("Aspirin", view.last("setName"))
        assertEquals("100 mg", view.last("showDosage"))
        assertEquals("8:00 AM", view.last("showTime"))
        assertTrue(view.names().containsAll(listOf("showTakeButton", "showSaved", "showKeyboard")))

        // hideDialog asks for a time: the view gets the name, the 08:00 scheduled time and a
        // callback. Answering 08:05 records the dose.
        presenter.hideDialog()
        val (title, time, onChosen) = view.args("showItemDetails").single()
        assertEquals("Aspirin", title)
        assertEquals(LocalTime.of(8, 0), time)
        @Suppress("UNCHECKED_CAST")
        (onChosen as (LocalTime) -> Unit)(LocalTime.of(8, 5))
        presenter.awaitIdle()

        // One TAKEN record holds the chosen time and statement s1, the title counts one taken
        // dose, and save went enabled then disabled.
        val dose = doses().single()
        assertEquals("TAKEN", dose.get("status").asString)
        assertEquals("2024-05-08 08:05:00", dose.get("taken-at").asString)
        assertEquals("s1", dose.get("medication-statement-id").asString)
        assertEquals("1 taken", view.last("showTitle"))
        assertEquals(listOf(true, false), view.args("setSaveEnabled").map { it.first() })
    }

    @Test
    fun skippingRecordsTheScheduledTime() {
        open()

        // showDialog skips the dose. The record keeps the scheduled 08:00 as its taken-at, and the
        // subtitle counts one missed.
        presenter.showDialog()
        presenter.awaitIdle()

        val dose = doses().single()
        assertEquals("SKIPPED", dose.get("status").asString)
        assertEquals("2024-05-08 08:00:00", dose.get("taken-at").asString)
        assertEquals("1 missed", view.last("showSubtitle"))
    }

    @Test
    fun aRecordedDoseCanBeFlippedBetweenTakenAndSkipped() {
        // A TAKEN record already exists, so the screen offers to mark it skipped.
        open(doses = taken("t1", "a", "TAKEN", "2024-05-08 08:05:00"))
        assertEquals("Mark as skipped", view.last("showLabel"))
        assertTrue(view.names().containsAll(listOf("clearInputs", "showDone")))

        // close flips the status, and single() shows the record was changed rather than a second
        // one added.
        presenter.close()
        presenter.awaitIdle()

        assertEquals("SKIPPED", doses().single().get("status").asString)
    }

    @Test
    fun thePagerMovesByWholeWeeks() {
        open()
        assertEquals("May 5 - May 11", view.last("showMessage"))

        // showItems moves one week forward. The two dismissDialog calls below then move two weeks
        // back, ending one week before the start.
        presenter.showItems()
        presenter.awaitIdle()
        assertEquals("May 12 - May 18", view.last("showMessage"))
        presenter.dismissDialog()
        presenter.dismissDialog()
        presenter.awaitIdle()
        assertEquals("Apr 28 - May 4", view.last("showMessage"))
    }

    @Test
    fun editAndHistoryOpenTheirScreens() {
        open()

        // refresh shows the day and statement id, and showProgress opens the items screen exactly
        // once.
        presenter.refresh()
        presenter.showProgress()

        assertEquals(listOf("2024-05-08", "s1"), view.args("showItemMessage").single())
        assertEquals(1, view.args("showItems").size)
    }

    @Test
    fun aMissingStatementShowsAnError() {
        open(statementId = "nope")

        assertEquals("loading the medication details", view.last("showGenericError"))
    }
}
