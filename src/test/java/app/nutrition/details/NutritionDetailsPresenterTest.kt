/*
 * Tests the food-details presenter for logging, editing, deleting and starring a food, against a
 * logged-in AccountStandIn and a Clock fixed at one instant in UTC. The view is a recorder, and
 * view.last gives the argument of the most recent call with a given name. The presenter is
 * attached through its FoodDetailsPresenter contract so the named attach arguments can be used.
 * Each test opens an item, drives the presenter, waits for the dispatcher, then checks the
 * recorded view calls and the nutrition logs or favourites read back through the integrator API
 * for the same day.
 */
package app.nutrition.details

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NutritionDetailsPresenterTest {

    /**
     * The fixed clock makes any value the presenter takes from "now" the same on every run.
     */
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2025-01-10T12:00:00Z"), ZoneOffset.UTC))
    private val standIn = AccountStandIn().start().also { it.logIn() }
    private val view = recorder<FoodDetailsView>()
    private val presenter = NutritionDetailsPresenter(standIn.localeInfo, clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    private val api get() = standIn.dataManager.sessionStore.integratorApi
    // The screen reaches the presenter through its contract, which names the attach arguments.
    private val contract: FoodDetailsPresenter get() = presenter

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Reads the logs for the same day that openNew uses, so any entry the presenter adds shows up
     * here.
     */
    private fun logs() = runBlocking { api.getNutritionLogs(standIn.session.individualId, "2025-01-10").await() }.data

    /**
     * Attaches for a new breakfast entry and waits until the item's details have been shown.
     */
    private fun openNew(itemId: String = "food-oatmeal") {
        contract.attach(view.view, itemId, occasionName = "breakfast", date = "2025-01-10")
        presenter.awaitIdle()
    }

    @Test
    fun aFoodIsShownAndLoggedWithTheChosenQuantityAndTime() {
        openNew()
        assertEquals("Oatmeal", view.last("setName"))
        assertEquals("150 cal", view.last("setCalories"))
        assertEquals(1.0, view.last("setQuantity"))

        // The value acts as a serving multiplier: 150 cal x 2.0 = 300 cal.
        presenter.setCalories(2.0)
        presenter.setTime(LocalTime.of(7, 45))
        assertEquals("300 cal", view.last("setCalories"))
        presenter.addClicked()
        presenter.awaitIdle()

        // After the add, the screen is made editable.
        assertEquals(true, view.last("setEditable"))
        val log = logs().single().attributes
        // The stored log carries the item, the occasion, 2.0 servings of the "cup" unit, and the
        // scaled 300 calories.
        assertEquals(listOf("food-oatmeal", "breakfast", 2.0, "cup", 300.0),
            listOf(log.item.id, log.occasion.name, log.servingQty, log.servingUnit, log.nutrients.calories))
        // The consumed time is the entry's day joined with the 07:45 chosen above, written to the
        // second.
        assertEquals("2025-01-10 07:45:00", log.consumedAt)
    }

    @Test
    fun choosingAnotherUnitResetsTheQuantityToThatMeasure() {
        openNew()
        // Choosing the gram unit resets the quantity to 100, and the calories and fat are
        // recomputed for that measure of the seeded food.
        presenter.setTitle("g")
        assertEquals(100.0, view.last("setQuantity"))
        assertEquals("64 cal", view.last("setCalories"))
        assertEquals("1.3 " + standIn.localize(R.string.nutritionUnitGrams), view.last("setTotalFat"))
    }

    @Test
    fun caloriesScaleBeforeTheyAreRounded() {
        openNew("food-banana")
        presenter.setCalories(1.5)
        // 105 kcal x 1.5 = 157.5, shown as 158
        assertEquals("158 cal", view.last("setCalories"))
    }

    @Test
    fun theStarAddsThenRemovesTheFavourite() {
        openNew()
        // The last setLoading value follows the favourite state here: false before the star, true
        // after adding, and false again after removing.
        assertEquals(false, view.last("setLoading"))
        presenter.favoriteClicked()
        presenter.awaitIdle()
        assertEquals(true, view.last("setLoading"))
        val favorites = runBlocking { api.getNutritionFavoriteItems(standIn.session.individualId).await() }.data
        assertEquals("food-oatmeal", favorites.single().attributes.item.id)

        presenter.favoriteClicked()
        presenter.awaitIdle()
        assertEquals(false, view.last("setLoading"))
        assertTrue(runBlocking { api.getNutritionFavoriteItems(standIn.session.individualId).await() }.data.isEmpty())
    }

    @Test
    fun aLoggedEntryIsEditedAndDeleted() {
        openNew("food-banana")
        presenter.addClicked()
        presenter.awaitIdle()
        val logId = logs().single().id
        // Detaches and clears the recorder so the second attach's calls are checked on their own.
        presenter.detach()
        view.clear()

        // Passing logId opens the existing entry for editing instead of a new one.
        contract.attach(view.view, "food-banana", logId = logId)
        presenter.awaitIdle()
        assertTrue("showNutritionFacts" in view.names() && "hideProgress" !in view.names())
        presenter.setCalories(2.0)
        presenter.saveClicked()
        presenter.awaitIdle()
        // Banana at 105 cal x 2.0 = 210 cal, saved over the same log instead of adding a new one.
        assertEquals(210.0, logs().single().attributes.nutrients.calories, 0.001)

        presenter.deleteClicked()
        @Suppress("UNCHECKED_CAST")
        (view.args("showConfirmDialog").single()[2] as () -> Unit).invoke()
        presenter.awaitIdle()
        assertTrue(logs().isEmpty())
        assertFalse("showGenericError" in view.names())
    }

    @Test
    fun anUnknownFoodShowsTheDetailsError() {
        // With the server stopped, the details request fails and the view gets the item-details
        // error context.
        standIn.server.stop()
        openNew("no-such-food")
        assertEquals(standIn.localize(R.string.genericErrorContextNutritionItemDetails), view.last("showGenericError"))
    }
}
