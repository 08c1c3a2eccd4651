/*
 * Opens the action detail screen for seeded actions and checks the summary card, categories,
 * reminders, buttons and navigation sent to the recorded view. Seed dates are taken from the real
 * current week, so a1's yes and no answers always fall in this week and a2's five scale answers in
 * the week before. setUp logs in and builds the presenter, and each test attaches it through open
 * with an action id. Stopping tracking goes through a confirm dialog before the stop date is
 * stored.
 */
package app.actions.detail

import android.app.Application
import app.careplan.actionRecord
import app.careplan.careSeed
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.summary.SummaryCard
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.formatServerDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionDetailPresenterTest {

    /**
     * Taken from LocalDate.now(), so the seeded answers keep the same position relative to the
     * current week on any run.
     */
    private val week = LocalDate.now().atStartOfWeek()
    private val standIn = AccountStandIn(careSeed("""{"caredb/actions": [
        ${actionRecord("a1", "Walk 20 minutes", startDate = week.formatServerDate(), extra = """
            "categories": [{"id": "c1", "name": "activity", "display-name": "Activity"}],
            "reminder-days": [{"day": "monday", "value": 2}, {"day": "wednesday", "value": 4}],
            "reminder-times": [{"value": "morning", "time": "09:00:00"}]""")},
        ${actionRecord("a2", "Rate my mood", type = "scale", startDate = week.minusDays(7).formatServerDate())}],
        "caredb/action-daily-achievements": [
            ${answer("a1", week, "\"achieved\": true, \"able-to-complete\": true")},
            ${answer("a1", week.plusDays(1), "\"achieved\": false, \"able-to-complete\": false")},
            ${answer("a2", week.minusDays(7), "\"scale-value\": \"agree\"")}, ${answer("a2", week.minusDays(6), "\"scale-value\": \"agree\"")},
            ${answer("a2", week.minusDays(5), "\"scale-value\": \"agree\"")}, ${answer("a2", week.minusDays(4), "\"scale-value\": \"neutral\"")},
            ${answer("a2", week.minusDays(3), "\"scale-value\": \"neutral\"")}]}"""))
    /**
     * fields is spliced in raw, so callers pass ready-quoted JSON pairs; as a function it can be
     * called from the standIn initializer declared above it.
     */
    private fun answer(action: String, day: LocalDate, fields: String) =
        """{"attributes": {"action-id": "$action", "date": "${day.formatServerDate()}", $fields}}"""
    private val view = recorder<ActionDetailView>()
    private lateinit var presenter: ActionDetailPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ActionDetailPresenter(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun open(id: String) {
        presenter.attach(view.view, id, null)
        presenter.awaitIdle()
    }

    @Test
    fun theActionIsShownWithThisWeeksProgressAndItsReminders() {
        open("a1")

        assertEquals("Walk 20 minutes", view.last("setName"))
        // a1 is an achieve action, so its card is a CompletionSummary; the 1-of-3 share is
        // expected as exactly 33.
        val card = view.last("setCompletion") as SummaryCard.CompletionSummary
        // One yes of this week's goal of 3; one yes and one no answered.
        assertEquals(33f, card.allTimeCompletionPct)
        assertEquals("50%", card.yesPct)
        assertEquals("This week's progress", card.bottomTitle)
        assertEquals("1 completed", card.weeklyCompletedText)
        assertEquals("2 remaining", card.weeklyRemainingText)
        assertEquals("Started", card.startLabel)
        assertEquals("No end date", card.end)
        // The category id c1 with name activity maps to the display name and the activity thumb
        // drawable.
        assertEquals(listOf(Category("Activity", com.centivo.participant.R.drawable.ic_thumb_activity)), view.last("showCategories"))
        // The seeded monday and wednesday give "Mon, Wed", and 09:00:00 gives "9:00 AM".
        assertEquals("Mon, Wed", view.last("setReminderDays"))
        assertEquals("9:00 AM", view.last("setReminderTimes"))
        assertEquals("Time", view.last("setReminderTimesLabel"))
        assertTrue(view.names().containsAll(listOf("showRemindersCard", "showStopTrackingButton")))
    }

    @Test
    fun stoppingTrackingEndsTheActionToday() {
        open("a1")
        // The click only asks for confirmation; nothing is stored before onDialogConfirmed.
        presenter.onStopTrackingClicked()
        assertEquals(listOf("Please confirm", "Stop tracking this action? You can still see its history."), view.args("showConfirmDialog").single())

        presenter.onDialogConfirmed()
        presenter.awaitIdle()

        // Progress is shown and then hidden around the save, and the stop button is hidden as its
        // final state.
        assertEquals(listOf(true, false), view.args("setProgressVisible").map { it[0] })
        assertEquals("hideStopTrackingButton", view.names().last { it.endsWith("StopTrackingButton") })
        val card = view.last("setCompletion") as SummaryCard
        assertEquals("Ended", card.endLabel)
        // The stored stop-date is today's date, which is why the card now says "Ended".
        assertEquals(LocalDate.now().toString(), standIn.server.store.records("caredb/actions").first { it.get("id").asString == "a1" }
            .getAsJsonObject("attributes").get("stop-date").asString)
    }

    @Test
    fun aScaleActionShowsItsAnswerShares() {
        open("a2")

        // a2 is a scale action, so its card is a ScaleSummary.
        val card = view.last("setCompletion") as SummaryCard.ScaleSummary
        // Last week's 3 agree and 2 neutral of two weeks' 6 possible days.
        assertEquals(50f, card.agreePct)
        assertEquals("33%", card.neutralPctText)
        assertEquals("0%", card.disagreePctText)
        // No answers this week.
        assertEquals(0, card.agreeCount)
    }

    @Test
    fun editAndChartOpenForTheLoadedAction() {
        open("a1")
        // Both navigations use the id and name of the loaded action; the chart also passes "able"
        // as a third argument.
        presenter.onEditClicked()
        presenter.onChartClicked()

        assertEquals(listOf("a1", "Walk 20 minutes"), view.args("openEditor").single())
        assertEquals(listOf("a1", "Walk 20 minutes", "able"), view.args("openTypedAction").single())
    }

    @Test
    fun anUnknownActionSaysItCouldNotLoad() {
        // An id missing from the seed gives the load error message, and with nothing loaded, edit
        // opens no editor.
        open("missing")

        assertEquals("Something went wrong loading the action.", view.last("showMessage"))
        presenter.onEditClicked()
        assertEquals(listOf<Any>(), view.args("openEditor"))
    }
}
