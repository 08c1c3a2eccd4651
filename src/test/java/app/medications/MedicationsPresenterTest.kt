/*
 * Checks the day view of the medications presenter. open seeds statements and taken records into
 * the fake server, logs in, attaches the presenter and waits. rows then reads one section at a
 * time through computeBarcodeLength and onSyncResult, covering scheduled doses, active statements
 * without schedules, and inactive ones. Further tests cover the week label, the empty state, and a
 * fetch made after the server is stopped.
 */
package app.medications

import android.app.Application
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.medication3.MedicationItem
import app.medications.MedicationSeed.scheduler
import app.medications.MedicationSeed.statement
import app.medications.MedicationSeed.taken
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedicationsPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    /**
     * Assigned only in open, so every test must call open before tearDown runs.
     */
    private lateinit var standIn: AccountStandIn
    private val view = recorder<WizardView>()
    private lateinit var presenter: MedicationsPresenter

    private fun open(statements: String, doses: String = "") {
        standIn = AccountStandIn(careSeed("""{"caredb/medication-statements": [$statements], "caredb/medication-taken-medications": [$doses]}""")).start()
        standIn.logIn()
        presenter = MedicationsPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * computeBarcodeLength answers the row count of the section chosen by the two flags, and
     * onSyncResult binds each index into the collector.
     */
    private fun rows(scheduled: Boolean, active: Boolean) = BoundItems<MedicationItem>().also { b ->
        repeat(presenter.computeBarcodeLength(scheduled, active)) { presenter.onSyncResult(scheduled, active, b, it) }
    }.items

    @Test
    fun theDayListsScheduledDosesThenActiveAndInactiveMedications() {
        // Aspirin has schedulers a at 08:00 and b at 07:00 on the clock's day, plus one TAKEN
        // record for a at 08:05. Vitamin D has no schedule, and Old pills is stopped.
        open(listOf(
            statement("s1", "Aspirin", schedulers = scheduler("a", "2024-05-08 08:00:00") + "," +
                scheduler("b", "2024-05-08 07:00:00")),
            statement("s2", "Vitamin D"),
            statement("s3", "Old pills", status = "stopped")
        ).joinToString(","), taken("t1", "a", "TAKEN", "2024-05-08 08:05:00"))

        val scheduled = rows(scheduled = true, active = true).map { it as MedicationItem.Scheduled }
        // Rows run by scheduled time, so b at 07:00 comes before a at 08:00.
        assertEquals(listOf("b", "a"), scheduled.map { it.schedulerId })
        // The name joins the seed's dose-value 100 and dose-unit mg.
        assertEquals("Aspirin (100 mg)", scheduled[1].name)
        assertEquals("Taken at 8:05 AM", scheduled[1].takenLabel)
        // Only b, which has no taken record, gets a not-taken label.
        assertEquals(listOf("Not taken", null), scheduled.map { it.notTakenLabel })
        assertEquals(listOf("s2"), rows(scheduled = false, active = true).map { (it as MedicationItem.Unscheduled).id })
        assertEquals(listOf("s3"), rows(scheduled = false, active = false).map { (it as MedicationItem.Unscheduled).id })
        // With scheduled doses, showConnecting appears and hideLoading8 doesn't. The empty-state
        // test expects the reverse.
        assertTrue("showConnecting" in view.names())
        assertFalse("hideLoading8" in view.names())
        assertEquals("Today", view.last("showMessage"))

        // Index 1 is dose a, so its detail opens with statement s1, the day and scheduler a.
        presenter.updateConnectionState(true, true, 1)
        assertEquals(listOf("s1", "2024-05-08", "a"), view.args("showMedicationDetail").single())
    }

    @Test
    fun theWeekLabelSpansSevenDays() {
        open("")

        // The label spans Sunday to Saturday around the clock's Wednesday. onItemRemoved with the
        // next Sunday moves it on by one week.
        assertEquals("May 5 - May 11", view.args("showSubtitle").first().first())
        presenter.onItemRemoved(LocalDate.of(2024, 5, 12))
        assertEquals("May 12 - May 18", view.last("showSubtitle"))
    }

    @Test
    fun aDayWithoutScheduledDosesShowsTheEmptyState() {
        open(statement("s2", "Vitamin D"))

        assertTrue("hideLoading8" in view.names())
        assertFalse("showConnecting" in view.names())
    }

    @Test
    fun aFailedFetchShowsAnError() {
        open("")
        // The first load has already finished, so only the next fetch fails.
        standIn.server.stop()

        presenter.onItemSelected(LocalDate.of(2024, 5, 9))
        presenter.awaitIdle()

        // The day label still moves on to Tomorrow even though the fetch fails.
        assertEquals("Tomorrow", view.last("showMessage"))
        assertEquals("Something went wrong while loading your medications.", view.args("showErrorMessage").single().first())
    }
}
