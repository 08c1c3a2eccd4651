package app.challenges

import android.app.Application
import app.challenge.ChallengeItem
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.time.Clock
import app.ui.list.ItemBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengesPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(ChallengesView::class.java)
    private lateinit var presenter: ChallengesPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ChallengesPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Binds position 0 of the given status list through a binder that captures the item. If the
     * presenter never calls the binder, the result is a fresh default ChallengeItem.
     */
    private fun item(status: String): ChallengeItem {
        var bound = ChallengeItem()
        presenter.bindItem(object : ItemBinder<ChallengeItem> {
            override fun setItem(item: ChallengeItem) { bound = item }
        }, 0, status)
        return bound
    }

    @Test
    fun challengesAreSortedByStatusAndOpenTheirDetails() {
        presenter.attach(recording.view)
        // Waits for the load started by attach, so the counts below come from the seeded
        // challenges.
        presenter.awaitIdle()

        assertEquals(1, presenter.getItemCount("active"))
        assertEquals(1, presenter.getItemCount("complete"))
        assertEquals(1, presenter.getItemCount("pending"))
        assertEquals("Step it up", item("active").name)
        assertEquals("120", item("active").value)

        // Position 0 of the complete list is challenge-2, so its id reaches the view's
        // openChallenge call.
        presenter.onItemClicked(0, "complete")
        assertEquals("openChallenge challenge-2", recording.calls.last())
    }

    @Test
    fun placeholdersShowUntilTheFirstLoad() {
        // With no attach there is no load, so the active list reports three placeholder rows and
        // its empty view is visible (0).
        assertEquals(3, presenter.getItemCount("active"))
        assertEquals(0, presenter.getEmptyViewVisibility(0, "active"))
    }
}
