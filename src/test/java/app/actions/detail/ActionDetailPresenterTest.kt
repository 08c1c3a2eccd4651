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

    private val week = LocalDate.now().atStartOfWeek()
    private val standIn = AccountStandIn(careSeed("""{"caredb/actions": [
        ${actionRecord("a1", "Walk 20 minutes", extra = """"all-time-completion": 50, "all-time-able-yes-pct": 75, "all-time-able-no-pct": 25,
            "categories": [{"id": "c1", "name": "activity", "display-name": "Activity"}],
            "reminder-days": [{"day": "monday", "value": 2}, {"day": "wednesday", "value": 4}],
            "reminder-times": [{"value": "morning", "time": "09:00:00"}],
            "daily-achievements": [{"start-of-week": "${week.formatServerDate()}", "achievements": [
                {"date": "${week.formatServerDate()}", "achieved": true, "able-to-complete": true},
                {"date": "${week.plusDays(1).formatServerDate()}", "achieved": true, "able-to-complete": false}]}]""")},
        ${actionRecord("a2", "Rate my mood", type = "scale", extra = "\"all-time-scale-agree-pct\": 60, \"all-time-scale-neutral-pct\": 40")}]}"""))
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
        val card = view.last("setCompletion") as SummaryCard.CompletionSummary
        assertEquals(50f, card.allTimeCompletionPct)
        assertEquals("75%", card.yesPct)
        assertEquals("This week's progress", card.bottomTitle)
        assertEquals("2 completed", card.weeklyCompletedText)
        assertEquals("1 remaining", card.weeklyRemainingText)
        assertEquals("Started", card.startLabel)
        assertEquals("No end date", card.end)
        assertEquals(listOf(Category("Activity", com.centivo.participant.R.drawable.ic_thumb_activity)), view.last("showCategories"))
        assertEquals("Mon, Wed", view.last("setReminderDays"))
        assertEquals("9:00 AM", view.last("setReminderTimes"))
        assertEquals("Time", view.last("setReminderTimesLabel"))
        assertTrue(view.names().containsAll(listOf("showRemindersCard", "showStopTrackingButton")))
    }

    @Test
    fun stoppingTrackingEndsTheActionToday() {
        open("a1")
        presenter.onStopTrackingClicked()
        assertEquals(listOf("Please confirm", "Stop tracking this action? You can still see its history."), view.args("showConfirmDialog").single())

        presenter.onDialogConfirmed()
        presenter.awaitIdle()

        assertEquals(listOf(true, false), view.args("setProgressVisible").map { it[0] })
        assertEquals("hideStopTrackingButton", view.names().last { it.endsWith("StopTrackingButton") })
        val card = view.last("setCompletion") as SummaryCard
        assertEquals("Ended", card.endLabel)
        assertEquals(LocalDate.now().toString(), standIn.server.store.records("caredb/actions").first { it.get("id").asString == "a1" }
            .getAsJsonObject("attributes").get("stop-date").asString)
    }

    @Test
    fun aScaleActionShowsItsAnswerShares() {
        open("a2")

        val card = view.last("setCompletion") as SummaryCard.ScaleSummary
        assertEquals(60f, card.agreePct)
        assertEquals("40%", card.neutralPctText)
        assertEquals("", card.disagreePctText)
        // No answers this week.
        assertEquals(0, card.agreeCount)
    }

    @Test
    fun editAndChartOpenForTheLoadedAction() {
        open("a1")
        presenter.onEditClicked()
        presenter.onChartClicked()

        assertEquals(listOf("a1", "Walk 20 minutes"), view.args("openEditor").single())
        assertEquals(listOf("a1", "Walk 20 minutes", "able"), view.args("openTypedAction").single())
    }

    @Test
    fun anUnknownActionSaysItCouldNotLoad() {
        open("missing")

        assertEquals("Something went wrong loading the action.", view.last("showMessage"))
        presenter.onEditClicked()
        assertEquals(listOf<Any>(), view.args("openEditor"))
    }
}
