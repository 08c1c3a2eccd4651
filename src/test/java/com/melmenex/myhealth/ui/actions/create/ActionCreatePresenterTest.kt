/*
 * Runs ActionCreatePresenter's step-by-step action wizard over a care seed with two categories,
 * two charts and one example, then checks the recorder and the server's caredb/actions records.
 * next plays openDetails and waits, which these tests use to move to the following step, and the
 * other presenter methods are called by their own names to pick a category, a type, a description,
 * a metric, days per week and dates. The step a test is on is read from the last setTitle.
 */
package com.melmenex.myhealth.ui.actions.create

import actioncreate.fragment.ActionCategoryItem
import actioncreate.fragment.ActionsView
import android.app.Application
import app.actions.detail.Category
import app.careplan.careSeed
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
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
class ActionCreatePresenterTest {

    /**
     * c1 lists the Steps metric and c2 lists none, so the category chosen decides which labels are
     * offered; the one example has type able.
     */
    private val standIn = AccountStandIn(careSeed("""{
        "caredb/actions": [],
        "caredb/action-categories": [{"id": "c1", "attributes": {"name": "activity", "display-name": "Activity", "hint": "Move more", "metrics": ["Steps"]}},
                                     {"id": "c2", "attributes": {"name": "sleep", "display-name": "Sleep", "hint": "Rest well", "metrics": []}}],
        "showboat/charts": [{"id": "Steps", "attributes": {"title": "Steps"}}, {"id": "Weight", "attributes": {"title": "Weight"}}],
        "showboat/action-examples": [{"id": "e1", "attributes": {"type": "able", "text": "Walk after lunch"}}]}"""))
    private val view = recorder<ActionsView>()
    private lateinit var presenter: ActionCreatePresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ActionCreatePresenter(ChartInfoManager(standIn.dataManager, standIn.dispatcher), standIn.localeInfo, Clock,
            standIn.localizer, standIn.dataManager, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun next() {
        presenter.openDetails()
        presenter.awaitIdle()
    }

    @Test
    fun anActionIsCreatedStepByStep() {
        assertEquals("Choose a category", view.last("setTitle"))
        // onQuery with c1 marks c1 as selected in showCategories and offers its labels: None with
        // an empty value, then Steps.
        presenter.onQuery("c1")
        assertEquals(listOf(ActionCategoryItem(R.drawable.ic_thumb_activity, "Activity", true, "c1"),
            ActionCategoryItem(R.drawable.ic_thumb_sleep, "Sleep", false, "c2")), view.last("showCategories"))
        assertEquals(listOf(Category("Activity", R.drawable.ic_thumb_activity)), view.last("showItems"))
        assertEquals(listOf(SelectOption("None", value = ""), SelectOption("Steps", value = "Steps")), view.last("showLabels"))

        next()
        // After the category step, the example is offered with its type and text.
        assertEquals(listOf("able", "Walk after lunch"), view.args("showMessage").single())
        presenter.onNameChanged("able")
        // setToggle is recorded as a type and a flag, and the last one for able is on.
        assertEquals(listOf("able", true), view.args("setToggle").last { it[0] == "able" })
        next()
        // The chosen type's example text becomes the tooltip.
        assertEquals("Walk after lunch", view.last("showTooltip"))
        presenter.onInput("Walk 20 minutes")
        // onSubmit picks the metric that is stored under metrics.
        presenter.onSubmit("Steps")
        next()
        // onProgressChanged(4) ends up as num-days-per-week 4.
        presenter.onProgressChanged(4)
        next()
        assertEquals("Track your action", view.last("setTitle"))
        // The last step saves the action, and the fields checked below are read from the store.
        next()

        assertEquals("You're all set!", view.last("setTitle"))
        // The description is shown inside quotes.
        assertEquals("\"Walk 20 minutes\"", view.last("showValue"))
        val stored = standIn.server.store.records("caredb/actions").single().getAsJsonObject("attributes")
        assertEquals("Walk 20 minutes", stored.get("description").asString)
        assertEquals("c1", stored.getAsJsonArray("category-ids")[0].asString)
        assertEquals("Steps", stored.getAsJsonArray("metrics")[0].asString)
        assertEquals(4, stored.get("num-days-per-week").asInt)
        assertEquals("able", stored.get("type").asString)
        // The start date is today from LocalDate.now, matching the real Clock passed in.
        assertEquals(LocalDate.now().toString(), stored.get("start-date").asString)

        // onRefresh passes the saved action to saveEdit, with the description as its second
        // argument.
        presenter.onRefresh()
        assertEquals("Walk 20 minutes", view.args("saveEdit").single()[1])
    }

    @Test
    fun backSkipsTheDaysStepForAnActionThatIsNotYesOrNo() {
        presenter.onQuery("c2")
        next()
        // With type scale the days step is skipped: the description leads straight to Track your
        // action, and openMenu goes back to Name your action.
        presenter.onNameChanged("scale")
        next()
        presenter.onInput("Rate my sleep")
        next()
        assertEquals("Track your action", view.last("setTitle"))
        presenter.openMenu()
        assertEquals("Name your action", view.last("setTitle"))
    }

    @Test
    fun theNextButtonNeedsAnEndDateNotBeforeTheStart() {
        val today = LocalDate.now()
        // onColorChanged sets the start date to today, and the recording is cleared so that only
        // the end-date calls remain.
        presenter.onColorChanged(today.year, today.monthValue, today.dayOfMonth)
        view.clear()

        val yesterday = today.minusDays(1)
        // An end date one day before the start gives scrollToTop and hidePlaceholder, the refused
        // path.
        presenter.onColorPicked(yesterday.year, yesterday.monthValue, yesterday.dayOfMonth)
        assertEquals(listOf("showSheetTitle", "scrollToTop", "hidePlaceholder"), view.names())

        view.clear()
        presenter.onColorPicked(today.year, today.monthValue, today.dayOfMonth)
        // An end date equal to the start is accepted: scrollToPosition, then hideKeyboard.
        assertEquals(listOf("showSheetTitle", "scrollToPosition", "hideKeyboard"), view.names())
    }

    @Test
    fun aFailedCreateStaysOnTheDateStep() {
        presenter.onQuery("c2")
        next(); presenter.onNameChanged("value"); next(); presenter.onInput("Glasses of water"); next()
        // With the server stopped, the create request on the last step fails.
        standIn.server.stop()
        next()

        // The failure banner shows, and the title stays on the Track your action step.
        assertEquals("Something went wrong creating the action.", view.last("showBanner"))
        assertEquals("Track your action", view.last("setTitle"))
    }
}
