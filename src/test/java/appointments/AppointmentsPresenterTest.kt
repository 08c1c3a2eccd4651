package appointments

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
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
class AppointmentsPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(AppointmentsView::class.java)
    private lateinit var presenter: AppointmentsPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = AppointmentsPresenter(Clock, standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun group(position: Int, past: Boolean): AppointmentItem {
        var bound: AppointmentItem? = null
        presenter.bindItem(object : AppointmentRowView {
            override fun setItem(item: AppointmentItem) { bound = item }
        }, position, past)
        return bound!!
    }

    @Test
    fun upcomingAppointmentsAreGroupedByDayAndOpenTheirDetails() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // Feb 3, 2030 holds the lab work at 9:00 and the follow-up at 15:00, by their start.
        val day = group(0, false)
        assertEquals(listOf("appointment-4", "appointment-1"), day.appointments.map { it.id })
        assertEquals("Riley Park", day.appointments.last().provider)

        presenter.openAppointment("appointment-1")
        assertEquals("showAppointmentDetails appointment-1", recording.calls.last())
    }

    @Test
    fun joiningAVideoVisitOpensItsChannel() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        presenter.joinVideoChannel("appointment-1")

        assertEquals("openVideoChannel video-1 appointment-1", recording.calls.last())
    }
}
