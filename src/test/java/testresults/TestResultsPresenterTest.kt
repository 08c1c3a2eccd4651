/*
 * Checks TestResultsPresenterImpl with AccountStandIn's default data after login. RecordingView
 * records the names of the view calls. items() asks the presenter to render every position and
 * keeps what it binds. One test reads value and range text from the loaded results, and the other
 * stops the server so that loading fails.
 */
package testresults

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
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
class TestResultsPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(TestResultsView::class.java)
    private lateinit var presenter: TestResultsPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = TestResultsPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun items() = (0 until presenter.count).map { position ->
        var bound = TestResultsItem()
        presenter.renderItem(object : ItemBinder<TestResultsItem> {
            override fun setItem(item: TestResultsItem) { bound = item }
        }, position)
        bound
    }

    @Test
    fun resultsShowTheirValueAndStandardRange() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // If two results shared a name, associateBy would keep only the last one.
        val byName = items().associateBy { it.name }
        // A range with both bounds shows as low-high with the unit, and an upper bound alone shows
        // as "< limit unit".
        assertEquals("4.0-5.6 %", byName.getValue("Hemoglobin A1c").range)
        assertEquals("< 100 mg/dL", byName.getValue("LDL cholesterol").range)
        assertEquals("92", byName.getValue("LDL cholesterol").value)
        assertTrue("showResults" in recording.names())
    }

    @Test
    fun aFailedLoadShowsTheEmptyStateAndAnError() {
        // Stopping the server before attach makes the presenter's first load fail.
        standIn.server.stop()
        presenter.attach(recording.view)
        presenter.awaitIdle()

        assertTrue(recording.names().containsAll(listOf("hideResults", "showEmptyState", "showError")))
    }
}
