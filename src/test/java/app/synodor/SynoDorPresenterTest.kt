/*
 * Checks how SynoDorPresenter splits care plans into active and completed lists, and checks its
 * empty state and its error reporting. Each case is seeded through careSeed from a JSON string of
 * collection records. open builds an AccountStandIn over that seed, logs in, attaches the
 * recorder's view and waits for the load. items then binds every row of one list into a
 * BoundItems. The recorder keeps each view call by name and arguments, which the tests read back
 * with args and names.
 */
package app.synodor

import android.app.Application
import app.careplan.BoundItems
import app.careplan.CarePlanItem
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SynoDorPresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<SynoDorView>()
    private lateinit var presenter: SynoDorPresenter

    /**
     * start returns the AccountStandIn, so starting it and assigning it happen in one step. Both
     * fields are lateinit, so tearDown needs open, or the test itself, to have set them.
     */
    private fun open(collections: String) {
        standIn = AccountStandIn(careSeed(collections)).start()
        standIn.logIn()
        presenter = SynoDorPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Binds rows from 0 up to the list's count, in order, and BoundItems collects what each bind
     * delivered.
     */
    private fun items(active: Boolean) = BoundItems<CarePlanItem>().also { binder ->
        repeat(presenter.getItemCount(active)) { presenter.bindItem(binder, it, active) }
    }.items

    @Test
    fun theCareTeamsPlansAreListedAsActiveAndCompleted() {
        open(PLANS)

        val active = items(active = true).single()
        assertEquals("Heart health", active.name)
        assertEquals("Walk more", active.goalText)
        assertEquals("Goal", active.goalTitle)
        assertEquals("Ada Lee", active.createdBy)
        // Counts are shown in parentheses. A plan with no medication records gets an empty string
        // rather than a zero count.
        assertEquals("(1)", active.actionsCount)
        assertEquals("(2)", active.todosCount)
        assertEquals("", active.medicationsCount)
        // Only the year is checked, so the exact date format may change without failing the test.
        assertTrue(active.createdOn.contains("2024"))
        assertEquals(listOf("Old plan"), items(active = false).map { it.name })
        // Type 1 is what a loaded row reports. The failed-load test below expects 0 for the row
        // left in loading.
        assertEquals(1, presenter.getItemViewType(0, active = true))

        // Position 0 of the completed list is cp2, so cp2 is the id that reaches openCarePlan.
        presenter.onItemClick(0, active = false)
        assertEquals(listOf("cp2"), view.args("openCarePlan").map { it[0] })
    }

    @Test
    fun noActivePlanShowsTheEmptyState() {
        // Only a completed plan is seeded, so the active list has no rows.
        open("""{"caredb/org-care-plans": [{"id": "cp2", "attributes": {"title": "Old plan", "status": "completed"}}]}""")

        assertTrue(view.names().containsAll(listOf("showEmptyState", "hideList", "showCompletedList")))
        assertEquals(0, presenter.getItemCount(active = true))
    }

    @Test
    fun aFailedLoadSaysWhatFailed() {
        standIn = AccountStandIn(careSeed(PLANS)).start()
        standIn.logIn()
        // Stopping the server before attach makes the load fail. The assertion below expects the
        // same error context to be reported twice.
        standIn.server.stop()
        presenter = SynoDorPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()

        assertEquals(listOf("loading your care plans", "loading your care plans"), view.args("showGenericError").map { it[0] })
        // The placeholder row stays, shown as loading.
        assertEquals(0, presenter.getItemViewType(0, active = true))
    }

    companion object {
        /**
         * cp1 is active, with one goal, one action and two to-dos; cp2 is completed and has only a
         * title. CarePlanDetailsPresenterTest extends this string by dropping its last character,
         * so it must keep ending with the closing brace of the top-level object.
         */
        const val PLANS = """{"caredb/org-care-plans": [
            {"id": "cp1", "attributes": {"title": "Heart health", "status": "active", "created-at": "2024-03-05 12:00:00",
             "created-by-first-name": "Ada", "created-by-last-name": "Lee", "goals": [{"id": "g1", "description": "Walk more"}],
             "actions": [{"id": "a1"}], "todo-entries": [{"id": "t1"}, {"id": "t2"}]}},
            {"id": "cp2", "attributes": {"title": "Old plan", "status": "completed"}}]}"""
    }
}
