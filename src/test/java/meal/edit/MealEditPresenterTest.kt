/*
 * Edits a saved meal through MealEditPresenterImpl against an AccountStandIn seeded by
 * NutritionSeed. Each test first stores a meal with saveMeal, then attaches the recorder view with
 * that meal's id and waits for the load. rows renders every position to read what the list shows,
 * and savedMeal reads back the single stored nutrition meal. Saving is checked both in that stored
 * record and in the recorded view calls.
 */
package meal.edit

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed
import app.meal.NutritionSeed.saveMeal
import events.AnalyticsEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MealEditPresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<MealEditView>()
    private lateinit var presenter: MealEditPresenterImpl

    @Before
    fun setUp() {
        standIn = AccountStandIn(NutritionSeed.seed()).start()
        standIn.logIn()
        presenter = MealEditPresenterImpl(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders every position into one BoundItems and casts each item to AnalyticsEvent.Item, so a
     * row of any other type would fail the cast.
     */
    private fun rows() = BoundItems<AnalyticsEvent>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items.map { it as AnalyticsEvent.Item }

    /**
     * single fails if the store holds no meal or more than one, so each test must save exactly
     * one.
     */
    private fun savedMeal() = standIn.server.store.records("integrator/nutrition-meals").single().getAsJsonObject("attributes")

    @Test
    fun renamingUntickingAndAddingSavesTheMeal() {
        val mealId = saveMeal(standIn, "Breakfast", Triple("food-yogurt", 1.0, "cup"), Triple("food-apple", 1.0, "medium"))
        presenter.attachView(view.view, mealId)
        presenter.awaitIdle()
        assertEquals("Breakfast", view.last("setName"))
        assertEquals(listOf("Greek yogurt", "Apple"), rows().map { it.name })
        assertEquals(listOf("100 cal", "95 cal"), rows().map { it.calories })

        // Unticks the second row and adds toast. The selection then reads true, false, true, and
        // the new row's 160.8 calories show rounded as 161 cal.
        presenter.onItemClick(1)
        presenter.addMealItem("food-toast", "Toast", 2.0, "slice", 160.8)
        assertEquals(listOf(true, false, true), rows().map { it.selected })
        assertEquals("161 cal", rows()[2].calories)
        presenter.onNameChanged("Big breakfast")
        presenter.onSaveClicked()
        presenter.awaitIdle()

        // Only ticked rows are saved: the unticked apple is dropped, leaving yogurt and toast, and
        // toast keeps its unrounded 160.8 calories.
        val meal = savedMeal()
        assertEquals("Big breakfast", meal.get("name").asString)
        val items = meal.getAsJsonArray("meal-items").map { it.asJsonObject }
        assertEquals(listOf("Greek yogurt", "Toast"), items.map { it.getAsJsonObject("item").get("name").asString })
        assertEquals(160.8, items[1].getAsJsonObject("nutrients").get("calories").asDouble, 0.001)
        // Save loading is turned on and then off, and close happens exactly once.
        assertEquals(listOf(true, false), view.args("setSaveLoading").map { it[0] })
        assertEquals(listOf("close"), view.names().filter { it == "close" })
    }

    @Test
    fun aFailedSaveStaysOpenWithTheError() {
        val mealId = saveMeal(standIn, "Breakfast", Triple("food-yogurt", 1.0, "cup"))
        presenter.attachView(view.view, mealId)
        presenter.awaitIdle()
        // Emptying the stored meals before saving makes the save fail. The error names what
        // failed, and the screen does not close.
        standIn.server.store.records("integrator/nutrition-meals").clear()

        presenter.onSaveClicked()
        presenter.awaitIdle()
        assertEquals("saving the meal", view.last("showGenericError"))
        assertEquals(emptyList<String>(), view.names().filter { it == "close" })
    }
}
