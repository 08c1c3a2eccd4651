/*
 * Runs HelpCenterPresenter against a logged-in AccountStandIn, with RecordingView capturing each
 * HelpCenterView call as text. The tests check that a help doc opens its page and that the
 * feedback request asks with the localized input label.
 */
package helpcenter

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.prefs.Feature
import app.prefs.FeatureChecker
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
class HelpCenterPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(HelpCenterView::class.java)
    private lateinit var presenter: HelpCenterPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        // Only FEEDBACK is reported as on, which is why the feedback card is expected to show.
        presenter = HelpCenterPresenter(standIn.dataManager, FeatureChecker { it == Feature.FEEDBACK }, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aHelpDocOpensItsPage() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        assertTrue(presenter.count > 0)
        assertTrue("showFeedbackCard" in recording.names())
        presenter.onItemClicked(0)
        assertTrue(recording.calls.last().startsWith("openUrl https://"))
    }

    @Test
    fun feedbackAsksWithTheInputLabel() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        presenter.onFeedbackRequested()

        assertEquals("showFeedbackDialog", recording.names().last())
        // Index 4 of the recorded showFeedbackDialog arguments is where the localized input label
        // must appear.
        assertEquals(standIn.localize(com.centivo.participant.R.string.feedbackInputLabel), recording.lastArgs.getValue("showFeedbackDialog")[4])
    }
}
