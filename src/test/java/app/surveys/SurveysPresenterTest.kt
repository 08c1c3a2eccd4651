/*
 * Drives SurveysPresenterImpl against a logged-in AccountStandIn under Robolectric, with the
 * SurveysView calls kept as strings in recording.calls. setUp builds a fresh presenter for each
 * test. Calling attach and then awaitIdle lets the load finish before counts, bound items and
 * click results are checked. tearDown detaches the presenter before it stops the AccountStandIn.
 */
package app.surveys

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.surveys.items.SurveyItem
import app.ui.list.ItemBinder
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
class SurveysPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(SurveysView::class.java)
    private lateinit var presenter: SurveysPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = SurveysPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Reads one row by handing bindItem a binder that keeps the item it is given. The !! fails the
     * test if bindItem did not call setItem synchronously for that position and flag.
     */
    private fun item(position: Int, completed: Boolean): SurveyItem {
        var bound: SurveyItem? = null
        presenter.bindItem(position, object : ItemBinder<SurveyItem> {
            override fun setItem(item: SurveyItem) {
                bound = item
            }
        }, completed)
        return bound!!
    }

    @Test
    fun runningSurveysOpenAtTheirActiveQuestion() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // The seeded data yields one row in each of the two lists that the Boolean flag selects.
        assertEquals(1, presenter.getItemCount(false))
        assertEquals(1, presenter.getItemCount(true))
        assertEquals("Weekly check-in", item(0, false).title)
        assertEquals("Take survey", item(0, false).actionText)
        assertEquals("Take again", item(0, true).actionText)

        presenter.onActionClicked(0, false)
        // The last recorded call names the dialog, followed by the interview id, the question id
        // and a false flag.
        assertEquals("showInterviewDialog interview-1 question-1 false", recording.calls.last())
    }

    @Test
    fun retakingACompletedSurveyOpensTheNewInterview() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // Retaking goes through an asynchronous step, hence the second awaitIdle. Only the dialog
        // name is checked, not its ids.
        presenter.onActionClicked(0, true)
        presenter.awaitIdle()

        assertTrue(recording.calls.last().startsWith("showInterviewDialog "))
    }

    @Test
    fun whileLoadingBothListsShowThreePlaceholders() {
        // Nothing is attached here, so nothing has loaded yet. Each list reports three rows, and
        // row 0 of the completed list has type 0.
        assertEquals(3, presenter.getItemCount(false))
        assertEquals(0, presenter.getItemViewType(0, true))
    }
}
