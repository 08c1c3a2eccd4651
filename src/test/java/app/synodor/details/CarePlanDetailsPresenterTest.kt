/*
 * Checks CarePlanDetailsPresenter for plan cp1, seeded with SynoDorPresenterTest.PLANS plus
 * collections of actions, to-dos and (empty) medications. setUp attaches with the plan id and
 * waits, so every test starts from a finished load. Tests then read the recorder's calls by name,
 * and BoundItems collects the rows bound through the presenter.
 */
package app.synodor.details

import android.app.Application
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.synodor.SynoDorPresenterTest
import app.time.Clock
import careplan.member.CarePlanMemberItem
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
class CarePlanDetailsPresenterTest {

    /**
     * dropLast(1) removes the closing brace of PLANS so the three new collections join the same
     * top-level object, and the appended text supplies a fresh closing brace. Every action and
     * to-do points at cp1 through care-plan-id.
     */
    private val standIn = AccountStandIn(careSeed(SynoDorPresenterTest.PLANS.dropLast(1) + """,
        "caredb/actions": [{"id": "a1", "attributes": {"description": "Walk 20 minutes", "care-plan-id": "cp1"}}],
        "caredb/todo-entries": [{"id": "t1", "attributes": {"text": "Book a check-up", "care-plan-id": "cp1"}},
                                {"id": "t2", "attributes": {"text": "Buy a pedometer", "care-plan-id": "cp1"}}],
        "caredb/medication-statements": []}"""))
    private val view = recorder<CarePlanDetailsView>()
    private lateinit var presenter: CarePlanDetailsPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = CarePlanDetailsPresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, "cp1")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun thePlanIsShownWithItsActionsAndToDos() {
        assertEquals("Heart health", view.last("setName"))
        assertEquals("Ada Lee", view.last("setCreatedBy"))
        // The goal reaches the view as a title and description pair, in exactly one recorded call.
        assertEquals(listOf("Goal", "Walk more"), view.args("recordMedicationAction").single())
        // The loading flag is recorded only once, with true.
        assertEquals(listOf(true), view.args("setLoadingVisible").map { it[0] })
        assertEquals("Actions (1)", view.last("openMedicationSchedule"))
        assertEquals("To-dos (2)", view.last("showSuccessMessage"))
        assertEquals(1, presenter.getOffset())
        assertEquals(2, presenter.getItemCount())

        val todos = BoundItems<CarePlanMemberItem>()
        // Binding both positions into one BoundItems collects both to-dos. The set comparison
        // leaves their order unchecked.
        presenter.showMedications(todos, 0)
        presenter.showMedications(todos, 1)
        assertEquals(setOf("Book a check-up", "Buy a pedometer"), todos.items.map { it.name }.toSet())
    }

    @Test
    fun eachLoadedSectionRefreshesItsOwnListAndAnEmptyOneIsHidden() {
        // Actions refresh the action list, to-dos the to-do list; with no medications their
        // section is hidden and no other.
        assertTrue(view.names().containsAll(listOf("dismissDialog", "refreshList", "navigateBack")))
        // None of these three names may appear anywhere among the recorded calls.
        assertEquals(listOf<String>(), view.names().filter { it in listOf("hideKeyboard", "closeScreen", "requestPermission") })
        assertEquals(0, presenter.getDayIndex())
    }

    @Test
    fun theSectionTitlesOpenTheirScreens() {
        // These three presenter calls run after the finished load. The check filters everything
        // recorded since setUp down to three names and expects exactly one of each, in this order.
        presenter.showError()
        presenter.showEmptyState()
        presenter.hideLoading()

        assertEquals(listOf("onPageShown", "onRetryClicked", "showLoadingDialog"),
            view.names().filter { it in listOf("onPageShown", "onRetryClicked", "showLoadingDialog") })
    }
}
