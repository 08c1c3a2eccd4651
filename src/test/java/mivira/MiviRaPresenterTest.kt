/*
 * Saves and then edits a wellness vision through MiviRaPresenterImpl, with a RecordingView logging
 * each view call. The first test attaches with an empty id, saves a new vision, then reads the
 * saved goal's id from the wellness-vision goals and attaches again with it. The reopened screen
 * must show the saved text and a delete button. The second test checks that an overlong vision
 * disables saving.
 */
package mivira

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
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
class MiviRaPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(MiviRaView::class.java)
    private lateinit var presenter: MiviRaPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = MiviRaPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aSavedVisionIsShownWhenEditedAgain() {
        presenter.attach(recording.view, "")
        presenter.onVisionChanged("Play with my grandchildren without getting tired.")
        presenter.onSaveClicked()
        presenter.awaitIdle()
        assertEquals("close", recording.calls.last())
        // Detached before the second attach so the same presenter can serve a new recorded view.
        presenter.detach()
        // Reads the goal straight from the API, blocking until it returns. single fails unless
        // exactly one wellness-vision goal exists.
        val goalId = kotlinx.coroutines.runBlocking {
            standIn.dataManager.sessionStore.careDbApi.getGoals(standIn.session.individualId, "wellness-vision", null).await()
        }.data.single().id

        val editing = RecordingView(MiviRaView::class.java)
        presenter.attach(editing.view, goalId)
        presenter.awaitIdle()

        assertTrue(editing.calls.contains("showVision Play with my grandchildren without getting tired."))
        assertTrue("showDeleteButton" in editing.names())
    }

    @Test
    fun aVisionOverTheLimitCanNotBeSaved() {
        presenter.attach(recording.view, null)
        recording.calls.clear()

        // A text of 10,001 characters is over the limit: save is disabled and an error is shown.
        presenter.onVisionChanged("x".repeat(10_001))

        assertEquals("disableSave", recording.calls.last())
        assertTrue(recording.calls.any { it.startsWith("showError ") })
    }
}
