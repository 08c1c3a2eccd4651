package actions

import actionitem.CarePlanItem
import android.app.Application
import app.actioncompletion.ActionCompletionDialog
import app.careplan.BoundItems
import app.careplan.careSeed
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionsPresenterTest {

    // Wednesday 2024-01-17; its week starts on Sunday 2024-01-14.
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-01-17T15:00:00Z"), ZoneOffset.UTC))

    /**
     * num-days-per-week of 3 is the weekly goal: two seeded days leave the week one short, and a
     * third completes it.
     */
    private val action = """{"id": "action-1", "type": "actions", "attributes": {
        "description": "Walk 20 minutes", "type": "achieve", "start-date": "2024-01-01", "num-days-per-week": 3,
        "metrics": [], "categories": [], "reminder-days": [], "reminder-times": [], "reminder-schedulers": [], "daily-achievements": []}}"""

    /** The days the service holds as achieved. */
    private fun achieved(dates: List<String>) =
        dates.joinToString { """{"attributes": {"action-id": "action-1", "date": "$it", "achieved": true}}""" }

    /**
     * The seed exists from construction, so a test can edit the stored records before openActions
     * calls start.
     */
    private val standIn = AccountStandIn(careSeed("""{"caredb/actions": [$action],
        "caredb/action-daily-achievements": [${achieved(listOf("2024-01-15", "2024-01-16"))}]}"""))
    /**
     * Records every ActionsView call, so asserts can check call names, the last arguments per call
     * and raw call strings.
     */
    private val recording = RecordingView(ActionsView::class.java)
    /**
     * Set only by openActions, so tearDown relies on every test having called it first.
     */
    private lateinit var presenter: ActionsPresenter

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /** Logs in and opens the actions page on the seeded week. */
    private fun openActions() {
        standIn.start()
        standIn.logIn()
        // Only Feature.ACTIONS is reported as enabled, and the fixed clock rather than the device
        // time decides which week loads.
        presenter = ActionsPresenter(FeatureChecker { it == Feature.ACTIONS }, standIn.localeInfo, clock,
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(recording.view, null)
        presenter.awaitIdle()
    }

    /**
     * Renders row 0 into a fresh BoundItems and requires exactly one AchieveItem; the lambda
     * handed to renderItem always answers 0.
     */
    private fun item(): CarePlanItem.AchieveItem {
        val bound = BoundItems<CarePlanItem>()
        presenter.renderItem(bound, 0) { 0 }
        return bound.items.single() as CarePlanItem.AchieveItem
    }

    @Test
    fun checkingOffTheThirdDayOfAThreeDayActionMarksItDoneAndCelebratesTheWeek() {
        openActions()
        // One action gives one row, and its view type is 2.
        assertEquals(1, presenter.count)
        assertEquals(2, presenter.getItemViewType(0))
        // isAchieved follows the selected day, today the 17th, which has no record; achievedCount
        // counts the week's two seeded days.
        assertFalse(item().isAchieved)
        assertEquals(2, item().achievedCount)
        assertFalse("showCompletion" in recording.names())

        // Checking today raises the week from 2 to 3, which meets num-days-per-week of 3, so the
        // weekly-completed dialog appears and row 0 is refreshed with no message.
        presenter.onActionStatusChanged("action-1", true)
        presenter.awaitIdle()

        assertTrue(item().isAchieved)
        assertEquals(3, item().achievedCount)
        assertEquals(listOf("Walk 20 minutes", ActionCompletionDialog.Companion.CompletionType.WEEKLY_COMPLETED),
            recording.lastArgs["showCompletion"])
        assertTrue(recording.calls.contains("refreshItem 0"))
        assertFalse("showMessage" in recording.names())
    }

    @Test
    fun uncheckingADayLeavesTheWeekOneShortAgain() {
        openActions()

        // The 16th has a stored achieved record, so it shows achieved; unchecking it leaves one
        // achieved day, below the goal, so no completion dialog.
        presenter.onDateSelected(org.threeten.bp.LocalDate.of(2024, 1, 16))
        presenter.awaitIdle()
        assertTrue(item().isAchieved)
        presenter.onActionStatusChanged("action-1", false)
        presenter.awaitIdle()

        assertFalse(item().isAchieved)
        assertEquals(1, item().achievedCount)
        assertFalse("showCompletion" in recording.names())
    }

    @Test
    fun aDayStoredAsNotAchievedIsShownNotAchieved() {
        // Flips the seeded 16th record to achieved=false before login, so a stored record alone
        // must not count as achieved.
        standIn.server.store.records("caredb/action-daily-achievements")
            .first { it.getAsJsonObject("attributes").get("date").asString == "2024-01-16" }
            .getAsJsonObject("attributes").addProperty("achieved", false)
        openActions()

        presenter.onDateSelected(org.threeten.bp.LocalDate.of(2024, 1, 16))
        presenter.awaitIdle()

        assertFalse(item().isAchieved)
    }
}
