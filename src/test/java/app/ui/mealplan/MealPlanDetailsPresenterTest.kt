/*
 * Tests MealPlanDetailsPresenterImpl on a Clock fixed at 10:00 UTC, over an AccountStandIn seeded
 * by NutritionSeed. Each test attaches with a day and a plan id, then waits. The recorded view
 * calls give the shown name, calories and occasions. The store of the AccountStandIn's server
 * shows the nutrition logs the presenter writes and the plan it deletes, so results are checked
 * where they landed and not only on screen.
 */
package app.ui.mealplan

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed
import app.time.Clock
import mealplan.save.MealPlanOccasionItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class MealPlanDetailsPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<MealPlanDetailsView>()
    private lateinit var presenter: MealPlanDetailsPresenterImpl

    @Before
    fun setUp() {
        // The stand-in's default seed holds the care team's "Balanced day" plan and the log occasions.
        standIn = AccountStandIn(NutritionSeed.seed()).start()
        standIn.logIn()
        presenter = MealPlanDetailsPresenterImpl(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Reads the attributes of every nutrition log in the server's store, in stored order.
     */
    private fun logs() = standIn.server.store.records("integrator/nutrition-logs").map { it.getAsJsonObject("attributes") }

    /**
     * The occasions are the argument of the latest showOccasions call. The cast is unchecked
     * because the recorder keeps arguments untyped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun occasions() = view.last("showOccasions") as List<MealPlanOccasionItem>

    @Test
    fun aMealPlanShowsItsOccasionsAndLogsTheDayAtTheirTimes() {
        presenter.attach(view.view, "2024-05-08", "plan-sample")
        presenter.awaitIdle()

        assertEquals("Balanced day", view.last("setName"))
        // 605 cal is the sum of the two occasion totals below: 255 plus 350.
        assertEquals("605 cal", view.last("showCalories"))
        val shown = occasions()
        assertEquals(listOf("breakfast", "lunch"), shown.map { it.name })
        assertEquals(listOf("Breakfast", "Lunch"), shown.map { it.displayName })
        assertEquals(listOf("255 cal", "350 cal"), shown.map { it.calories })
        // Only breakfast's foods are checked here; lunch's one food appears in the logs below.
        assertEquals(listOf("Oatmeal", "Banana"), shown[0].items.map { it.name })
        // Each occasion starts at its default time from the seeded log occasions.
        assertEquals(listOf(LocalTime.of(8, 0), LocalTime.of(12, 30)), shown.map { it.time })

        // Only breakfast's time changes, so lunch keeps its default of 12:30.
        presenter.onTimeChanged("breakfast", LocalTime.of(7, 15))
        presenter.onAddClick()
        presenter.awaitIdle()

        // Adding logs every food in the plan, in plan order: two breakfast items, then one lunch
        // item.
        assertEquals(listOf("Oatmeal", "Banana", "Grilled chicken salad"), logs().map { it.getAsJsonObject("item").get("name").asString })
        val consumed = logs().map { it.getAsJsonObject("occasion").get("name").asString to it.get("consumed-at").asString }
        // Both breakfast logs carry the changed 07:15 time on the attached day. The consumed pairs
        // are passed as the failure message, so a mismatch prints all of them.
        assertTrue(consumed.toString(), consumed.take(2).all { (o, at) -> o == "breakfast" && at.startsWith("2024-05-08") && "07:15" in at })
        assertTrue(consumed.toString(), consumed[2].first == "lunch" && "12:30" in consumed[2].second)
        // Every log's entry date is the day passed to attach.
        assertEquals(setOf("2024-05-08"), logs().map { it.get("entry-date").asString }.toSet())
        // After logging, the view is told to close.
        assertTrue("close" in view.names())
    }

    @Test
    fun deletingAMealPlanAsksFirst() {
        presenter.attach(view.view, "2024-05-08", "plan-sample")
        presenter.awaitIdle()
        presenter.onDeleteClick()
        // The confirm action arrives as the dialog's third argument and is invoked directly, as a
        // tap on the confirm button would do.
        val (title, message, confirm) = view.args("showConfirmDialog").single()
        assertEquals("Delete meal plan", title)
        assertEquals("Delete the meal plan \"Balanced day\"?", message)
        @Suppress("UNCHECKED_CAST") (confirm as () -> Unit)()
        presenter.awaitIdle()
        // The deletion reaches the server, and the plan is gone from its store.
        assertNull(standIn.server.store.find("integrator/nutrition-meal-plans", "plan-sample"))
        // The dialog is dismissed before the screen closes, each exactly once.
        assertEquals(listOf("dismissConfirmDialog", "close"), view.names().filter { it == "dismissConfirmDialog" || it == "close" })
    }

    @Test
    fun aMissingPlanShowsTheErrorAndLoggingItFails() {
        // An unknown plan id makes the load fail with the loading error context.
        presenter.attach(view.view, "2024-05-08", "no-such-plan")
        presenter.awaitIdle()
        assertEquals("loading the meal plan", view.last("showGenericError"))

        presenter.onAddClick()
        presenter.awaitIdle()
        // The action loading flag is turned on and then off, even though the add fails.
        assertEquals(listOf(true, false), view.args("setActionLoading").map { it[0] })
        assertEquals("adding the meal plan to your log", view.last("showGenericError"))
        // A failed add writes nothing to the log store.
        assertTrue(logs().isEmpty())
    }
}
