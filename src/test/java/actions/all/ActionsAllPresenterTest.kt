/*
 * Checks the presenter that lists every action with its care plan, start and end dates. a1 has a
 * stop date and a care plan titled "Heart health", and a2 starts in 2999 with no care plan. It
 * passes Clock itself rather than a fixed clock, so "Started:", "Ended:" and "Starts on:" come
 * from the seeded dates measured against the real current date. The second test stops the server
 * after login to exercise the failed-load path.
 */
package actions.all

import android.app.Application
import app.careplan.BoundItems
import app.careplan.actionRecord
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionsAllPresenterTest {

    private val standIn = AccountStandIn(careSeed("""{"caredb/actions": [
        ${actionRecord("a1", "Walk 20 minutes", extra = "\"stop-date\": \"2024-02-01\", \"care-plan\": {\"id\": \"cp1\", \"title\": \"Heart health\"}")},
        ${actionRecord("a2", "Drink water", startDate = "2999-01-01")}]}"""))
    private val view = recorder<ActionsAllView>()
    private lateinit var presenter: ActionsAllPresenter

    private fun attach() {
        standIn.logIn()
        presenter = ActionsAllPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders every index from 0 to count - 1 into one BoundItems, so the list keeps the
     * presenter's order.
     */
    private fun rows() = BoundItems<ActionAllItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun everyActionIsListedWithItsDates() {
        standIn.start()
        attach()

        // a1's past stop date gives "Ended:" with Feb 1, 2024, while a2 has no care plan, so its
        // first three fields are null and its 2999 start reads "Starts on:".
        val (walk, water) = rows()
        assertEquals(ActionAllItem("Heart health", "Feb 1, 2024", "Ended:", "Walk 20 minutes", "Jan 10, 2024", "Started:"), walk)
        assertEquals(ActionAllItem(null, null, null, "Drink water", "Jan 1, 2999", "Starts on:"), water)
        // A successful load makes exactly these two view calls, in this order.
        assertEquals(listOf("showList", "hideLoading"), view.names())
        assertEquals(1, presenter.getItemViewType(0))

        // A tap on row 1 opens the action by id, here a2.
        presenter.onItemClick(1)
        assertEquals("a2", view.last("openAction"))
    }

    @Test
    fun placeholderRowsIgnoreTapsWhenTheLoadFails() {
        standIn.start()
        standIn.logIn()
        // The server stops after login, so the load fails.
        standIn.server.stop()
        presenter = ActionsAllPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()

        presenter.onItemClick(0)
        // The presenter still reports 3 rows after the failure, and the tap on row 0 must record
        // nothing beyond showError.
        assertEquals(listOf("showError"), view.names())
        assertEquals("Something went wrong loading your actions.", view.last("showError"))
        assertEquals(3, presenter.count)
    }
}
