package app.mealdetails

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed
import app.meal.NutritionSeed.saveMeal
import app.time.Clock
import events.AnalyticsEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MealDetailsPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    /**
     * Built in setUp from the nutrition seed, so each test gets a fresh store.
     */
    private lateinit var standIn: AccountStandIn
    /**
     * Records each call made on view.view; last, args and names read the calls back in call order.
     */
    private val view = recorder<MealDetailsView>()
    private lateinit var presenter: MealDetailsPresenter

    @Before
    fun setUp() {
        standIn = AccountStandIn(NutritionSeed.seed()).start()
        standIn.logIn()
        // Nothing loads until saveMeal hands the presenter its view and meal id.
        presenter = MealDetailsPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Attributes of every nutrition-log record on the fake server, in store order.
     */
    private fun logs() = standIn.server.store.records("integrator/nutrition-logs").map { it.getAsJsonObject("attributes") }

    @Test
    fun aSavedMealIsShownAndLoggedToTheOccasionAtTheChosenTime() {
        // Yogurt is 1 cup at 100 cal and apple is 2 medium at 95.4 each.
        val mealId = saveMeal(standIn, "Breakfast bowl", Triple("food-yogurt", 1.0, "cup"), Triple("food-apple", 2.0, "medium"))
        presenter.saveMeal(view.view, "breakfast", "2024-05-08", mealId)
        presenter.awaitIdle()

        assertEquals("Breakfast bowl", view.last("setName"))
        // The total is 100 + 2 × 95.4 = 290.8, shown rounded as 291 cal.
        assertEquals("291 cal", view.last("setCalories"))
        assertEquals(LocalTime.of(10, 0), view.last("setTime"))
        // Renders each of the presenter's count rows into a collector. The apple row shows 190.8
        // rounded to 191 cal and its size as quantity and unit.
        val rows = BoundItems<AnalyticsEvent>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items
        assertEquals(listOf(AnalyticsEvent.Item(name = "Greek yogurt", brand = "", calories = "100 cal", servingSize = "1 cup", selected = false),
            AnalyticsEvent.Item(name = "Apple", brand = "", calories = "191 cal", servingSize = "2 medium", selected = false)), rows)

        // The chosen 07:45 replaces the default 10:00, and adding writes one log record per meal
        // item.
        presenter.onTimeChanged(LocalTime.of(7, 45))
        presenter.onAddClicked()
        presenter.awaitIdle()

        // The items are logged in meal order, all under the breakfast occasion and the given entry
        // date, each consumed at 07:45 on that day.
        assertEquals(listOf("Greek yogurt", "Apple"), logs().map { it.getAsJsonObject("item").get("name").asString })
        assertEquals(setOf("breakfast"), logs().map { it.getAsJsonObject("occasion").get("name").asString }.toSet())
        assertEquals(setOf("2024-05-08"), logs().map { it.get("entry-date").asString }.toSet())
        assertTrue(logs().all { it.get("consumed-at").asString.startsWith("2024-05-08") && it.get("consumed-at").asString.contains("07:45") })
        // Content was shown once on load and was not hidden by adding.
        assertEquals(listOf(true), view.args("setContentVisible").map { it[0] })
    }

    @Test
    fun deletingAsksFirstThenRemovesTheMeal() {
        val mealId = saveMeal(standIn, "Toast", Triple("food-toast", 1.0, "slice"))
        presenter.saveMeal(view.view, "breakfast", "2024-05-08", mealId)
        presenter.awaitIdle()

        // Deleting only opens a confirm dialog. Its third argument is the callback that does the
        // delete, invoked here by hand.
        presenter.onDeleteClicked()
        val (title, message, confirm) = view.args("showConfirmDialog").single()
        assertEquals("Delete meal", title)
        assertEquals("Delete the meal \"Toast\"?", message)
        @Suppress("UNCHECKED_CAST") (confirm as () -> Unit)()
        presenter.awaitIdle()

        assertTrue(standIn.server.store.records("integrator/nutrition-meals").isEmpty())
        // The dialog must be dismissed before the content is hidden, and the order of these two
        // calls is checked.
        assertEquals(listOf("dismissConfirmDialog", "setContentVisible"), view.names().filter { it == "dismissConfirmDialog" || it == "setContentVisible" })
        assertEquals(false, view.last("setContentVisible"))
    }

    @Test
    fun aMealThatIsGoneShowsTheErrorAndLogsNothing() {
        // The server doesn't know this id, so the load fails with the loading error context.
        presenter.saveMeal(view.view, "breakfast", "2024-05-08", "no-such-meal")
        presenter.awaitIdle()
        assertEquals("loading the meal", view.last("showGenericError"))

        // Adding with no meal loaded still runs: header loading goes on then off, the add error is
        // shown, and no log is written.
        presenter.onAddClicked()
        presenter.awaitIdle()
        assertEquals(listOf(true, false), view.args("setHeaderLoading").map { it[0] })
        assertEquals("adding the meal to your log", view.last("showGenericError"))
        assertTrue(logs().isEmpty())
    }
}
