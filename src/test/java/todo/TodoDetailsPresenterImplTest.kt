package todo

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import app.todos.TodosPresenterTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodoDetailsPresenterImplTest {

    private val standIn = AccountStandIn(careSeed(TodosPresenterTest.TODOS))
    private val view = recorder<TodoDetailsView>()
    private lateinit var presenter: TodoDetailsPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = TodoDetailsPresenterImpl(Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun todos() = standIn.server.store.records("caredb/todo-entries").map { it.getAsJsonObject("attributes") }

    @Test
    fun aNewToDoIsSaved() {
        // A null id opens an empty to-do, so the completed checkbox and delete button are hidden
        // first.
        presenter.onViewAttached(view.view, null)
        assertEquals(listOf("hideCompletedCheckbox", "hideDeleteButton"), view.names().take(2))

        presenter.onTextChanged("Fill in the survey")
        presenter.onNotesChanged("Before Friday")
        // A due date two days ahead is not overdue, so setDueDateOverdue ends up false.
        presenter.onDueDateChanged(LocalDate.now().plusDays(2))
        presenter.onSaveClicked()
        presenter.awaitIdle()

        assertEquals(false, view.last("setDueDateOverdue"))
        assertEquals(listOf("hideLoading", "closeScreen"), view.names().takeLast(2))
        val saved = todos().single { it.get("text").asString == "Fill in the survey" }
        assertEquals("Before Friday", saved.get("notes").asString)
        // The individual id is filled in from the logged-in session, not from the view.
        assertEquals(standIn.session.individualId, saved.get("individual-id").asString)
    }

    @Test
    fun confirmingTheDeleteDeletesTheToDo() {
        presenter.onViewAttached(view.view, "t1")
        presenter.awaitIdle()
        assertEquals("Book a check-up", view.last("setText"))
        assertEquals("Any weekday", view.last("setInstructions"))
        // The seeded t1 is overdue.
        assertEquals(true, view.last("setDueDateOverdue"))

        presenter.onDeleteClicked()
        assertEquals(listOf("Please confirm", "Delete this to-do?"), view.args("showConfirmDialog").single())
        // Here dismissing the confirm dialog triggers the delete, which ends with dismissDialog,
        // hideLoading and closeScreen.
        presenter.onDialogDismissed()
        presenter.awaitIdle()

        assertEquals(listOf("dismissDialog", "hideLoading", "closeScreen"), view.names().takeLast(3))
        // Only t1 is removed, and the other records keep their order.
        assertEquals(listOf("t2", "t3"), standIn.server.store.records("caredb/todo-entries").map { it.get("id").asString })
    }

    @Test
    fun savingAnUnchangedToDoJustCloses() {
        presenter.onViewAttached(view.view, "t3")
        presenter.awaitIdle()
        // Clearing drops the load calls, so the check below shows the save made no loading or
        // server calls.
        view.clear()

        presenter.onSaveClicked()
        presenter.awaitIdle()

        assertEquals(listOf("closeScreen"), view.names())
    }

    @Test
    fun aFailedUpdateSaysSo() {
        presenter.onViewAttached(view.view, "t3")
        presenter.awaitIdle()
        // The completed flag is changed so the save has something to update. The server is stopped
        // only afterwards, so the earlier load still succeeded.
        presenter.onCompletedChanged(true)
        standIn.server.stop()
        presenter.onSaveClicked()
        presenter.awaitIdle()

        assertEquals("Something went wrong updating the to-do.", view.last("showMessage"))
    }
}
