/*
 * Checks PrineDexPresenter on a long-term goal. careSeed fills AccountStandIn with one
 * caredb/goals record, g1, and the account is logged in before the presenter is built. A recorder
 * captures view calls by name and argument. open() attaches for a goal id and waits for loading to
 * finish. The tests cover loading and saving the text, the character counter near the limit, and
 * an id with no record.
 */
package prinedex

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrineDexPresenterTest {

    private val standIn = AccountStandIn(careSeed("""{"caredb/goals": [{"id": "g1", "attributes": {"description": "Run a 5k", "ui-category": "long-term"}}]}"""))
    private val view = recorder<PrineDexView>()
    private lateinit var presenter: PrineDexPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = PrineDexPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun open(id: String) {
        presenter.attach(view.view, id)
        presenter.awaitIdle()
    }

    @Test
    fun theGoalIsShownAndSavedBack() {
        open("g1")
        // The goal's description from the seed is shown as its text.
        assertEquals("Run a 5k", view.last("setGoal"))

        presenter.onGoalTextChanged("Run a 10k")
        presenter.save()
        presenter.awaitIdle()

        // The full order of calls: the load brackets setGoal and the first validation calls, then
        // a second loading pair wraps the save before close.
        assertEquals(listOf("showLoading", "hideLoading", "setGoal", "enableSave", "showGoalError", "showCountMessage", "showLoading", "hideLoading", "close"), view.names())
        // single() also checks that saving updated g1 instead of adding a second goal record.
        val stored = standIn.server.store.records("caredb/goals").single().getAsJsonObject("attributes")
        assertEquals("Run a 10k", stored.get("description").asString)
    }

    @Test
    fun theCounterAppearsNearTheLimitAndSaveStopsPastIt() {
        open("g1")
        view.clear()

        // Lengths of 9989, 9998 and 9999 give 10, 1 and 0 characters left, so the limit is 9999.
        // For example, 9999 minus 9989 is 10. At 1 the message uses the singular "character".
        presenter.onGoalTextChanged("x".repeat(9989))
        presenter.onGoalTextChanged("x".repeat(9998))
        presenter.onGoalTextChanged("x".repeat(9999))
        assertEquals(listOf("10 characters left", "1 character left", "0 characters left"), view.args("showCountMessage").map { it[0] })
        // At or under the limit, save is only ever enabled. No disableSave call appears.
        assertEquals(listOf("enableSave"), view.names().filter { it.endsWith("Save") }.distinct())

        view.clear()
        // 10001 is 2 past the 9999 limit. This length gives an error message and disables save,
        // following the counter call.
        presenter.onGoalTextChanged("x".repeat(10001))
        assertEquals(listOf("showCountMessage", "showGoalError", "disableSave"), view.names())
        assertEquals("2 characters too many", view.last("showGoalError"))
    }

    @Test
    fun aGoalThatCannotLoadSaysSo() {
        // No goal has this id, so loading fails and the view shows the error about the long-term
        // goal.
        open("missing")

        assertEquals("Something went wrong loading your long-term goal.", view.last("showError"))
    }
}
