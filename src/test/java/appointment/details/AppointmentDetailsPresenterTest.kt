/*
 * Checks AppointmentDetailsPresenter against the logged-in standIn's seeded appointments: attach
 * with an id loads that appointment, and the RecordingView keeps each view call as its name and
 * arguments. The real Clock is passed, so the video-visit test counts on the seed's appointment-1
 * lying in the future.
 */
package appointment.details

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppointmentDetailsPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(AppointmentDetailsView::class.java)
    private lateinit var presenter: AppointmentDetailsPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = AppointmentDetailsPresenter(Clock, standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aFutureVideoVisitSaysWhenJoiningOpensAndJoinsItsChannel() {
        // attach takes the appointment id, and the load is finished only after awaitIdle.
        presenter.attach(recording.view, "appointment-1")
        presenter.awaitIdle()

        assertTrue(recording.calls.contains("setPractitionerName Riley Park"))
        assertTrue(recording.calls.contains("setJoinHint You can join 10 minutes before the visit starts."))
        assertTrue(recording.names().containsAll(listOf("showLocation", "hideJoinButton", "showVideoSection")))

        // Joining calls the view straight away with the video channel and the appointment id, both
        // taken from the loaded appointment.
        presenter.onJoinVideoClicked()
        assertEquals("openVideoCall video-1 appointment-1", recording.calls.last())
    }

    @Test
    fun anUnknownAppointmentOffersARetry() {
        // An id the server doesn't hold ends with the error message as the last view call.
        presenter.attach(recording.view, "no-such-appointment")
        presenter.awaitIdle()

        assertEquals("showErrorMessage Something went wrong loading this appointment.", recording.calls.last())
    }
}
