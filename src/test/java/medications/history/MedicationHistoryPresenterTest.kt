/*
 * Lists one medication statement's recorded doses through MedicationHistoryPresenter. open builds
 * the AccountStandIn from careSeed with the given dose records inserted into the
 * caredb/medication-taken-medications array, signs in, and attaches for statement s1. The fixed
 * UTC clock makes the formatted times the same on any machine.
 */
package medications.history

import android.app.Application
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.medication2.MedicationTakenItem
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedicationHistoryPresenterTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<MedicationHistoryView>()
    private lateinit var presenter: MedicationHistoryPresenter

    private fun open(doses: String) {
        // doses is inserted as raw JSON between the brackets, so passing no records gives an empty
        // collection.
        standIn = AccountStandIn(careSeed("""{"caredb/medication-taken-medications": [$doses]}""")).start()
        standIn.logIn()
        presenter = MedicationHistoryPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, "s1")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders every position into BoundItems and returns the bound items in list order.
     */
    private fun rows() = BoundItems<MedicationTakenItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun theStatementsDosesAreListedNewestFirst() {
        // t3 belongs to s2 and is left out. Of the two s1 doses, the later skipped one comes
        // first, and each time is formatted with the month name, day, year and a 12-hour clock.
        open("""
            {"id": "t1", "attributes": {"status": "TAKEN", "taken-at": "2024-05-06 08:05:00", "medication-statement-id": "s1"}},
            {"id": "t2", "attributes": {"status": "SKIPPED", "taken-at": "2024-05-07 08:00:00", "medication-statement-id": "s1"}},
            {"id": "t3", "attributes": {"status": "TAKEN", "taken-at": "2024-05-07 09:00:00", "medication-statement-id": "s2"}}""")

        assertEquals(listOf(
            MedicationTakenItem(false, "Skipped", "May 7, 2024 8:00 AM"),
            MedicationTakenItem(true, "Taken", "May 6, 2024 8:05 AM")
        ), rows())
        // Both dose rows use view type 1.
        assertEquals(listOf(1, 1), (0 until presenter.count).map { presenter.getItemViewType(it) })
        assertEquals("History", view.last("showTitle"))
        // showEmpty's last argument is null when there are doses, and holds the no-doses message
        // otherwise.
        assertEquals(null, view.last("showEmpty"))
    }

    @Test
    fun noDosesSaysSo() {
        open("")

        assertEquals("No doses recorded yet.", view.last("showEmpty"))
        assertEquals(0, presenter.count)
    }
}
