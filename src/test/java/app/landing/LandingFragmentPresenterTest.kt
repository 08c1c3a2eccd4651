/*
 * Tests LandingFragmentPresenter, which serves the landing carousel pages and drives the previous
 * and next buttons, using the default AccountStandIn seed and a private recording view. setUp
 * builds the presenter but does not attach it, so a test can stop the server before attach and see
 * the no-pages path. titles reads the loaded pages back through renderItem, and the button tests
 * check the calls that follow next clicks and settled pages.
 */
package app.landing

import android.app.Application
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.showboat.LandingPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LandingFragmentPresenterTest {

    private val standIn = AccountStandIn()
    private val view = RecordingLandingView()
    private lateinit var presenter: LandingFragmentPresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = LandingFragmentPresenter(standIn.dataManager, standIn.buildInfo, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders each position into an anonymous ItemBinder that captures the title; if renderItem
     * never calls setItem, that position reads as an empty string.
     */
    private fun titles(): List<String> = (0 until presenter.count).map { position ->
        var title = ""
        presenter.renderItem(object : ItemBinder<LandingPage> {
            override fun setItem(item: LandingPage) {
                title = item.title
            }
        }, position)
        title
    }

    @Test
    fun theCarouselShowsTheServedPages() {
        presenter.attach(view)
        presenter.awaitIdle()

        assertEquals(listOf("Welcome", "Track your day", "Stay in touch"), titles())
        // Position 0 has view type 1 once pages have loaded, against 0 when they never loaded.
        assertEquals(1, presenter.getItemViewType(0))
        // drop(1) skips the first call made on attach; what follows must be the refresh, then
        // previous hidden and next shown for the first page.
        assertEquals(listOf("refreshPages", "hidePreviousButton", "showNextButton"), view.calls.drop(1))
    }

    @Test
    fun theButtonsFollowTheSettledPage() {
        presenter.attach(view)
        presenter.awaitIdle()
        view.calls.clear()

        presenter.onNextClicked()
        // With three pages, index 2 is the last, so settling there shows previous and hides next;
        // the next click from page 0 scrolls to page 1.
        presenter.onPageSettled(2)

        assertEquals(listOf("scrollToPage 1", "showPreviousButton", "hideNextButton"), view.calls)
    }

    @Test
    fun nextBeforeThePagesLoadGoesToTheFirstPage() {
        // Stopping the server before attach leaves the presenter with no pages, the state the next
        // button is tested in.
        standIn.server.stop()
        presenter.attach(view)
        presenter.awaitIdle()
        view.calls.clear()

        presenter.onNextClicked()

        assertEquals(listOf("scrollToPage 0"), view.calls)
        assertEquals(0, presenter.getItemViewType(0))
    }

    @Test
    fun signInAndJoinOpenTheirScreens() {
        presenter.attach(view)
        presenter.onSignInClicked()
        presenter.onJoinClicked()

        // containsAll checks neither order nor count, and no awaitIdle runs, so both calls must be
        // made before these methods return.
        assertTrue(view.calls.containsAll(listOf("closeLanding", "openJoinScreen")))
    }

    private class RecordingLandingView : LandingView {
        /**
         * A synchronized list, so appends from another thread cannot corrupt it while the test
         * reads it.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override val internalName: String = "LandingFragment"
        override fun setMessage(message: String) { calls.add("setMessage") }
        override fun scrollToPage(position: Int) { calls.add("scrollToPage $position") }
        override fun showPreviousButton() { calls.add("showPreviousButton") }
        override fun hidePreviousButton() { calls.add("hidePreviousButton") }
        override fun showNextButton() { calls.add("showNextButton") }
        override fun hideNextButton() { calls.add("hideNextButton") }
        override fun refreshPages() { calls.add("refreshPages") }
        override fun openJoinScreen() { calls.add("openJoinScreen") }
        override fun closeLanding() { calls.add("closeLanding") }
        override fun showGenericError(errorContext: String) { calls.add("showGenericError") }
    }
}
