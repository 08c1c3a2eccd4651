/*
 * Tests editing a saved meal plan on an account seeded with NutritionSeed, attached to
 * "plan-sample" and waited on before each test. The presenter keeps one row per occasion with its
 * items, tick state and subtotal, and the rows are read back by rendering into BoundItems.
 * Ticking, adding and renaming change only local state until save, which writes the plan to the
 * server. The test then inspects the stored record's raw JSON attributes.
 */
package app.nutrition.mealplanedit

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed
import mealplan.save.MealPlanOccasionItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MealPlanEditPresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<MealPlanEditView>()
    private lateinit var presenter: MealPlanEditPresenterImpl

    @Before
    fun setUp() {
        standIn = AccountStandIn(NutritionSeed.seed()).start()
        standIn.logIn()
        presenter = MealPlanEditPresenterImpl(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, "plan-sample")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Renders every presenter row into one BoundItems and returns what was bound, one entry per
     * occasion.
     */
    private fun occasions() = BoundItems<MealPlanOccasionItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    /**
     * Reads the stored plan straight from the server's record store, bypassing the API; !! fails
     * the test if the record is gone.
     */
    private fun plan() = standIn.server.store.find("integrator/nutrition-meal-plans", "plan-sample")!!.getAsJsonObject("attributes")

    @Test
    fun untickingAndAddingItemsUpdatesTotalsAndSavesThePlan() {
        assertEquals("Balanced day", view.last("setName"))
        // Seeded subtotals: breakfast is oatmeal 150 plus banana 105 = 255, and lunch is 350.
        assertEquals(listOf("255 cal", "350 cal"), occasions().map { it.subCalories })

        // Unticking the banana leaves the oatmeal's 150.
        presenter.onCaloriesChanged("breakfast", 1)
        // An added item counts with its own calories.
        presenter.saveMealItem("food-yogurt", "", "Greek yogurt", 2.0, "cup", 200.4, "lunch")
        // Lunch is 350 + 200 = 550, so the added item's 200.4 calories are counted as 200.
        assertEquals(listOf("150 cal", "550 cal"), occasions().map { it.subCalories })
        assertEquals(listOf("Grilled chicken salad", "Greek yogurt"), occasions()[1].items.map { it.name })

        presenter.changeName("Lighter day")
        presenter.save()
        presenter.awaitIdle()

        val saved = plan()
        assertEquals("Lighter day", saved.get("name").asString)
        val groups = saved.getAsJsonArray("occasion-items").map { it.asJsonObject }
        assertEquals(listOf("Breakfast", "Lunch"), groups.map { it.getAsJsonObject("occasion").get("display-name").asString })
        val names = groups.map { g -> g.getAsJsonArray("meal-items").map { it.asJsonObject.getAsJsonObject("item").get("name").asString } }
        assertEquals(listOf(listOf("Oatmeal"), listOf("Grilled chicken salad", "Greek yogurt")), names)
        // Items kept from the plan keep their nutrients; the added one gets the food's for two cups.
        val lunch = groups[1].getAsJsonArray("meal-items").map { it.asJsonObject.getAsJsonObject("nutrients").get("calories").asDouble }
        assertEquals(listOf(350.0, 200.0), lunch)
        // The save button shows loading while the save runs and is reset afterwards, and the
        // screen closes exactly once.
        assertEquals(listOf(true, false), view.args("setSaveLoading").map { it[0] })
        assertEquals(listOf("close"), view.names().filter { it == "close" })
    }

    @Test
    fun anOccasionWithNothingTickedIsLeftOut() {
        // Unticks index 0, lunch's only item, so lunch has nothing ticked when saved.
        presenter.onCaloriesChanged("lunch", 0)
        presenter.save()
        presenter.awaitIdle()
        assertEquals(listOf("breakfast"), plan().getAsJsonArray("occasion-items").map { it.asJsonObject.get("occasion-name").asString })
    }

    @Test
    fun anItemForAnUnknownOccasionChangesNothing() {
        // "brunch" is not one of the plan's occasions, so the item is dropped: counts stay 2 and 1
        // and the subtotals stay as seeded.
        presenter.saveMealItem("food-apple", "", "Apple", 1.0, "medium", 95.4, "brunch")
        assertEquals(listOf(2, 1), occasions().map { it.items.size })
        assertEquals(listOf("255 cal", "350 cal"), occasions().map { it.subCalories })
    }
}
