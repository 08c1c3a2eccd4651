/*
 * Exercises AppointmentsPresenter's list screen. After attach and awaitIdle, bindItem hands a row
 * view the day group at a position in either the upcoming or the past list, while the open and
 * join calls go straight to the view. One test inflates the real list row layout under the app
 * theme, so the holder's binding sets real TextView colours.
 */
package appointments

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /**
     * Binds through a one-method row view that keeps what it was given; the !! fails the test if
     * bindItem never called setItem.
     */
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
        // Order within a group follows start time, not id, which is why appointment-4 comes before
        // appointment-1.
        assertEquals(listOf("appointment-4", "appointment-1"), day.appointments.map { it.id })
        assertEquals("Riley Park", day.appointments.last().provider)

        // openAppointment calls the view at once, so no awaitIdle is needed.
        presenter.openAppointment("appointment-1")
        assertEquals("showAppointmentDetails appointment-1", recording.calls.last())
    }

    @Test
    fun joiningAVideoVisitOpensItsChannel() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // The channel id comes from the loaded appointment, so this relies on the attach above
        // having finished.
        presenter.joinVideoChannel("appointment-1")

        assertEquals("openVideoChannel video-1 appointment-1", recording.calls.last())
    }

    @Test
    fun aPastAppointmentThatWentAheadIsNotShownAsCancelled() {
        presenter.attach(recording.view)
        presenter.awaitIdle()
        // The theme wrapper lets the inflated layout resolve theme attributes without an activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val holder = AppointmentDayViewHolder(LayoutInflater.from(context).inflate(R.layout.appointments_list_item, null), presenter, true)

        // The seed's past appointment, on Nov 20, 2026, is booked.
        presenter.bindItem(holder, 0, true)

        val provider = holder.itemView.findViewById<TextView>(R.id.appointmentViewProviderLabel)
        // The booked past appointment keeps its provider label dark_grey; both sides are colour
        // ints resolved from the same themed context.
        assertEquals(ContextCompat.getColor(context, R.color.dark_grey), provider.currentTextColor)
    }
}
