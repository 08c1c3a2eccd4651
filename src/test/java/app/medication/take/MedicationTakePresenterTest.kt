/*
 * Checks which time the medication take presenter hands back. It returns now to the minute by
 * default, the scheduled time when on-time is chosen, a time the user picked, or null on cancel.
 * attach receives the view and the scheduled time, which may be null. takeOnTime, chooseTime and
 * setSelectedTime change the choice, and submit or cancel ends with deliverResult and then close.
 * No test logs in or waits with awaitIdle, so every result is expected to be recorded at once.
 */
package app.medication.take

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedicationTakePresenterTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-06T10:15:42Z"), ZoneOffset.UTC))
    private val standIn = AccountStandIn()
    private val view = recorder<MedicationTakeView>()
    private lateinit var presenter: MedicationTakePresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = MedicationTakePresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aDoseIsTakenNowToTheMinuteByDefault() {
        presenter.attach(view.view, LocalTime.of(8, 0))
        presenter.submit()

        assertEquals(true, view.last("setOnTimeButtonVisible"))
        // The clock's 10:15:42 comes back with its seconds cut, as 10:15.
        assertEquals(LocalTime.of(10, 15), view.last("deliverResult"))
        assertEquals("close", view.names().last())
    }

    @Test
    fun onTimeTakesTheScheduledTime() {
        presenter.attach(view.view, LocalTime.of(8, 0))
        // The on-time choice hands back the 8:00 given to attach, not the clock's time.
        presenter.takeOnTime()
        presenter.submit()

        assertEquals(true, view.last("setOnTimeSelected"))
        assertEquals(LocalTime.of(8, 0), view.last("deliverResult"))
    }

    @Test
    fun withoutAScheduledTimeOnTimeIsNotOfferedAndDoesNothing() {
        // Without a scheduled time the on-time button is hidden and takeOnTime changes nothing:
        // the only setOnTimeSelected call is false, and submit answers now.
        presenter.attach(view.view, null)
        presenter.takeOnTime()
        presenter.submit()

        assertEquals(false, view.last("setOnTimeButtonVisible"))
        assertEquals(listOf<Any?>(false), view.args("setOnTimeSelected").map { it[0] })
        assertEquals(LocalTime.of(10, 15), view.last("deliverResult"))
    }

    @Test
    fun aChosenTimeIsTheOneHandedBack() {
        presenter.attach(view.view, LocalTime.of(8, 0))
        // Choosing a time enables the time input and hides the fixed label. The picked 7:30 wins
        // over both now and the 8:00 schedule.
        presenter.chooseTime()
        presenter.setSelectedTime(LocalTime.of(7, 30))
        presenter.submit()

        assertEquals(true, view.last("setTimeInputEnabled"))
        assertEquals(false, view.last("setTimeLabelVisible"))
        assertEquals(LocalTime.of(7, 30), view.last("deliverResult"))
    }

    @Test
    fun cancellingHandsBackNoTime() {
        presenter.attach(view.view, LocalTime.of(8, 0))
        // Cancel delivers exactly one null result and then closes.
        presenter.cancel()

        assertEquals(listOf(listOf<Any?>(null)), view.args("deliverResult"))
        assertEquals("close", view.names().last())
    }
}
