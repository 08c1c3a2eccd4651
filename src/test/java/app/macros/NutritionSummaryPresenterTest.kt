package app.macros

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed
import app.time.Clock
import nutrition.goal.GoalView
import nutrition.goal.NutritionGoalPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NutritionSummaryPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    /**
     * lateinit because each test seeds its own logs and goals through open.
     */
    private lateinit var standIn: AccountStandIn
    private val view = recorder<MacroView>()
    private lateinit var presenter: NutritionSummaryPresenter

    /** A logged item of the day with its nutrients. */
    private fun log(id: String, calories: Int, protein: Int, carbs: Int, fat: Int, date: String = "2024-05-08") =
        """{"id": "$id", "attributes": {"entry-date": "$date", "item": {"id": "f-$id", "name": "$id"}, "serving-qty": 1, "serving-unit": "serving",
            "nutrients": {"calories": $calories, "protein": $protein, "total-carbohydrate": $carbs, "total-fat": $fat, "sodium": 300}}}"""

    private fun open(logs: String, date: String = "2024-05-08", goals: String? = null) {
        // Builds extra seed entries: the log collection always, plus a goal collection only when
        // goals is given; with no goals the seed's own goal applies.
        val extra = "\"integrator/nutrition-logs\": [$logs]" + (goals?.let { ", \"integrator/nutrition-nutrients-goals\": [$it]" } ?: "")
        standIn = AccountStandIn(NutritionSeed.seed(extra)).start()
        standIn.logIn()
        presenter = NutritionSummaryPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, date)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theDayIsShownAgainstTheGoalAndAnEditedGoalIsReloaded() {
        // The stand-in's default seed holds the care team's goal: 2,000 cal, 100 g protein, 250 g carbs, 67 g fat, in grams.
        open(log("a", 1500, 60, 200, 50) + "," + log("b", 800, 40, 100, 30) + "," + log("c", 400, 10, 10, 10, date = "2024-05-07"))

        assertEquals("Today's summary", view.last("setTitle"))
        // Eaten is 1,500 + 800 = 2,300 against the 2,000 goal, so 300 over, with the flag true.
        assertEquals(listOf("2,000", "2,300", "300", true), view.args("showSummary").last())
        // Grams mode: eaten, percent, goal, goal percent, remaining.
        val fat = view.args("setFat").last().map { (it as MacroValue?)?.value }
        // Fat eaten is 50 + 30 = 80 g, and 80 × 9 = 720 of 2,300 cal is about 31%; the goal is 67
        // × 9 = 603 of 2,000, about 30%, leaving 67 − 80 = −13 g.
        assertEquals(listOf("80 g", "31%", "67 g", "30%", "-13 g", " "), fat)
        assertEquals("2,300", (view.args("showNutrientDetails").last()[0]))
        // Each log carries 300 mg of sodium, so two of them give 600 mg, at index 6 of the
        // details.
        assertEquals("600 mg", (view.args("showNutrientDetails").last()[6]))
        assertTrue("showProgress" in view.names())

        // Editing the goal in the goal dialog, then the summary reloads it.
        val goalView = recorder<GoalView>()
        val goalPresenter = NutritionGoalPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.onStop()
        // Stopping the presenter asks for confirmation; the third argument is the action, run
        // below, that shows the goal unit for goal-sample.
        val (_, _, confirm) = view.args("showConfirmation").single()
        @Suppress("UNCHECKED_CAST") (confirm as () -> Unit)()
        assertEquals("goal-sample", view.last("showUnit"))
        goalPresenter.attach(goalView.view, "goal-sample")
        goalPresenter.awaitIdle()
        assertEquals(2000, goalView.last("showCalories"))
        goalPresenter.onCaloriesChanged(2500)
        goalPresenter.onSaveClicked()
        goalPresenter.awaitIdle()
        // Saving must notify the change, reset loading and then close, in that order.
        assertEquals(listOf("notifyGoalChanged", "setSaveLoading", "close"), goalView.names().takeLast(3))

        presenter.goalChanged()
        presenter.awaitIdle()
        // After goalChanged reloads, the 2,500 goal less 2,300 eaten leaves 200, and the flag is
        // false.
        assertEquals(listOf("2,500", "2,300", "200", false), view.args("showSummary").last())
    }

    @Test
    fun withoutACalorieGoalOnlyTheDaysTotalIsShown() {
        // A goal set as percentages carries no calories, so only the day's total shows; fat is 50
        // × 9 = 450 of 1,200 cal, about 38%.
        open(log("a", 1200, 60, 200, 50, date = "2024-05-06"), date = "2024-05-06", goals = """{"id": "goal-sample", "attributes": {"goal-set-as": "percentages"}}""")
        // A day other than today gets a title that starts with Summary for and includes the year.
        assertTrue(view.last("setTitle").toString(), (view.last("setTitle") as String).let { it.startsWith("Summary for ") && "2024" in it })
        assertEquals("1,200 Calories", view.last("setCalories"))
        assertTrue(view.names().containsAll(listOf("hideLoading12", "showEmptyState", "showError")))
        assertTrue("showSummary" !in view.names())
        // No goal: plain values only.
        assertEquals(listOf("50 g", "38%", null, null, null, null), view.args("setFat").last().map { (it as MacroValue?)?.value })
    }

    @Test
    fun aFailedGoalSaveKeepsTheDialogOpen() {
        open(log("a", 1500, 60, 200, 50))
        val goalView = recorder<GoalView>()
        val goalPresenter = NutritionGoalPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        goalPresenter.attach(goalView.view, "no-such-goal")
        goalPresenter.onSaveClicked()
        goalPresenter.awaitIdle()
        // The failed save on an unknown goal id toggles loading on then off, and the stored goal
        // keeps its calories.
        assertEquals(listOf(true, false), goalView.args("setSaveLoading").map { it[0] })
        assertTrue("close" !in goalView.names() && "notifyGoalChanged" !in goalView.names())
        assertEquals(2000, standIn.server.store.find("integrator/nutrition-nutrients-goals", "goal-sample")!!
            .getAsJsonObject("attributes").get("nutrient-calories").asInt)
    }
}
