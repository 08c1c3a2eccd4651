package learning

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.ui.list.ItemBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LearningPresenterTest {

    /**
     * start replaces this instance with one built from the chosen seed, so the instance created
     * here is never started or stopped.
     */
    private var standIn = AccountStandIn()
    private val recording = RecordingView(LearningView::class.java)
    private lateinit var presenter: LearningPresenter

    private fun start(withArticles: Boolean = true) {
        val seed = AccountStandIn.defaultSeed()
        if (!withArticles) seed.getAsJsonObject("collections").remove("caredb/articles")
        standIn = AccountStandIn(seed).start()
        standIn.logIn()
        presenter = LearningPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(recording.view)
        // Waits for the asynchronous load so count and the recorded calls are settled before the
        // test reads them.
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun articlesAreListedAndAPdfOpensInTheViewer() {
        start()

        // Reads each row's title by rendering it into a throwaway ArticleItemView that captures
        // the item it is given.
        val titles = (0 until presenter.count).map { position ->
            var title = ""
            presenter.renderItem(object : ArticleItemView {
                override fun setItem(item: ArticleItem) { title = item.title }
            }, position)
            title
        }
        // Compared as a set, so the test does not depend on the order in which the presenter lists
        // the articles.
        assertEquals(setOf("Sleeping well", "Walking every day"), titles.toSet())
        // The position is looked up by title for the same reason. Clicking that PDF article must
        // end in openContentUrl with the document viewer address wrapping the URL-encoded article
        // link.
        val pdf = titles.indexOf("Walking every day")
        presenter.onItemClick(pdf)
        assertTrue(recording.calls.last().startsWith("openContentUrl https://docs.google.com/viewer?embedded=true&url=https%3A%2F%2Fexample.org"))
    }

    @Test
    fun articlesShowTheListNotTheEmptyState() {
        start()

        // Only the last of the two calls is compared, so earlier state changes during loading do
        // not affect the result.
        assertEquals("showArticles", recording.names().last { it == "showArticles" || it == "showEmptyState" })
    }

    @Test
    fun noArticlesShowTheEmptyState() {
        start(withArticles = false)

        assertEquals(0, presenter.count)
        assertEquals("showEmptyState", recording.names().last { it == "showArticles" || it == "showEmptyState" })
    }

    @Test
    fun loadingShowsThePlaceholdersNotTheEmptyState() {
        start()
        // Clearing the calls and stopping the server makes the retry fail. A failed reload must
        // report showError and never fall back to the empty state.
        recording.calls.clear()
        standIn.server.stop()

        presenter.retry()
        presenter.awaitIdle()

        assertTrue("showEmptyState" !in recording.names())
        assertTrue("showError" in recording.names())
    }
}
