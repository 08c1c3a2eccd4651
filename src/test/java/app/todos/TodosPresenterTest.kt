package app.todos

import android.app.Application
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import app.todo.TodoItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodosPresenterTest {

    private val standIn = AccountStandIn(careSeed(TODOS))
    private val view = recorder<TodosView>()
    private lateinit var presenter: TodosPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = TodosPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Rows are bound afresh on each call, so a list read after a change reflects the presenter's
     * current state.
     */
    private fun rows(done: Boolean) = BoundItems<TodoItem>().also { b ->
        repeat(presenter.getCount(done)) { presenter.bindItem(done, b, it) }
    }.items

    @Test
    fun checkingAToDoMovesItToTheCompletedList() {
        assertEquals(setOf("Book a check-up", "Call the clinic"), rows(done = false).map { it.text }.toSet())
        assertEquals(listOf("Buy a pedometer"), rows(done = true).map { it.text })
        val checkUp = rows(done = false).single { it.id == "t1" }
        // t1's due time lies in the past, so it counts as past due, and its date is formatted as
        // month and day.
        assertEquals(true, checkUp.isPastDue)
        assertEquals("Jan 1", checkUp.dueDate)
        // The plan name comes from the care-plan object embedded in the to-do's own attributes.
        assertEquals("Heart health", checkUp.carePlanName)

        // The position is looked up by id because this test does not fix the order of the open
        // list.
        presenter.onItemClicked(rows(done = false).indexOfFirst { it.id == "t3" })
        presenter.awaitIdle()

        assertEquals(listOf("Book a check-up"), rows(done = false).map { it.text })
        assertEquals(setOf("Buy a pedometer", "Call the clinic"), rows(done = true).map { it.text }.toSet())
        // The server's stored record has done set to true, which shows the change reached the
        // server and not just the presenter's list.
        val stored = standIn.server.store.records("caredb/todo-entries").single { it.get("id").asString == "t3" }
        assertEquals(true, stored.getAsJsonObject("attributes").get("done").asBoolean)
    }

    @Test
    fun tappingARowOpensItAndTheSortCanChange() {
        // Position 0 of the done list is t2, and its id is what reaches openTodo.
        presenter.onItemChecked(true, 0)
        assertEquals("t2", view.last("openTodo"))

        presenter.onSortRequested()
        // The sort labels arrive as an array in the first argument of a single showSortOptions
        // call.
        assertEquals(listOf("Due date, latest first", "Newest first"), (view.args("showSortOptions").single()[0] as Array<*>).toList())
        presenter.onSortSelected(1)
        presenter.awaitIdle()
        // After the new sort is applied and the load finishes, both open to-dos are still listed.
        assertEquals(2, presenter.getCount(false))
    }

    @Test
    fun aFailedCheckPutsTheRowBack() {
        // With the server stopped, the completion request fails.
        standIn.server.stop()
        val position = rows(done = false).indexOfFirst { it.id == "t3" }
        presenter.onItemClicked(position)
        presenter.awaitIdle()

        assertEquals("Something went wrong marking the to-do complete.", view.last("showErrorMessage"))
        assertEquals(false, rows(done = false)[position].isLoading)
        // updateItem is recorded twice, both times with false and the row's position. Together
        // with isLoading being false, this shows the row stays at its position in the open list
        // with its loading state cleared.
        assertEquals(listOf(listOf<Any>(false, position), listOf<Any>(false, position)), view.args("updateItem"))
    }

    companion object {
        /**
         * t1 is due in the past and linked to plan cp1, t2 is done, and t3 has neither a due time
         * nor a plan.
         */
        const val TODOS = """{"caredb/todo-entries": [
            {"id": "t1", "attributes": {"text": "Book a check-up", "due-time": "2024-01-01 12:00:00", "provider-notes": "Any weekday",
                                        "care-plan": {"id": "cp1", "title": "Heart health"}}},
            {"id": "t2", "attributes": {"text": "Buy a pedometer", "done": true}},
            {"id": "t3", "attributes": {"text": "Call the clinic", "notes": ""}}]}"""
    }
}
