/*
 * Tests MealListPresenter, which lists saved meals with their calories, narrows them by search and
 * deletes them on the server. Meals are saved with saveMeal before open attaches and waits, and
 * rows renders every position into one BoundItems collector, giving meal Item rows and a trailing
 * SearchAll row while a search is active. A failed delete is brought about by clearing the
 * server's meal records after the list has loaded.
 */
package app.meal

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.meal.NutritionSeed.saveMeal
import events.AnalyticsEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MealListPresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<MealListView2>()
    private lateinit var presenter: MealListPresenter

    @Before
    fun setUp() {
        standIn = AccountStandIn(NutritionSeed.seed()).start()
        standIn.logIn()
        presenter = MealListPresenter(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun open() {
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    /**
     * Renders positions 0 until count in order into the same collector, so the row list mirrors
     * what the presenter would show.
     */
    private fun rows() = BoundItems<AnalyticsEvent>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun savedMealsListWithTheirCaloriesAndOpen() {
        saveMeal(standIn, "Breakfast bowl", Triple("food-yogurt", 1.0, "cup"), Triple("food-apple", 2.0, "medium"))
        saveMeal(standIn, "Toast", Triple("food-toast", 2.0, "slice"))
        open()

        val items = rows().map { it as AnalyticsEvent.Item }
        assertEquals(listOf("Breakfast bowl", "Toast"), items.map { it.name })
        // 100 + 190.8 rounded per item; 2 x 80.4 = 160.8
        assertEquals(listOf("291 cal", "161 cal"), items.map { it.calories })
        assertEquals(1, presenter.getItemViewType(0))
        assertTrue("showList" in view.names())

        presenter.onItemClick(1)
        // onItemClick(1) opens the second row, Toast, passing the same Item that was rendered.
        assertEquals(items[1], view.last("openMeal"))
    }

    @Test
    fun searchKeepsMatchingMealsAndEndsWithSearchAll() {
        saveMeal(standIn, "Breakfast bowl", Triple("food-yogurt", 1.0, "cup"))
        saveMeal(standIn, "Toast", Triple("food-toast", 1.0, "slice"))
        open()

        // The match ignores case, and a SearchAll row quoting the query is added after the
        // matches.
        presenter.search("BREAK")
        val rows = rows()
        assertEquals("Breakfast bowl", (rows[0] as AnalyticsEvent.Item).name)
        assertEquals(AnalyticsEvent.SearchAll("Search all foods for \"BREAK\""), rows[1])
        assertEquals(2, rows.size)
        assertTrue(presenter.isMealItem(0))
        // Only meal rows count as meal items; the SearchAll row does not.
        assertFalse(presenter.isMealItem(1))

        // Deleting the search-all row does nothing; deleting a meal removes it on the server.
        presenter.itemDeleted(1)
        presenter.itemDeleted(0)
        presenter.awaitIdle()
        assertEquals(listOf("Toast"), standIn.server.store.records("integrator/nutrition-meals").map { it.getAsJsonObject("attributes").get("name").asString })
        // After deleting, the search still applies, so only the SearchAll row is left.
        assertEquals(listOf(AnalyticsEvent.SearchAll("Search all foods for \"BREAK\"")), rows())
    }

    @Test
    fun noSavedMealsShowsTheEmptyState() {
        open()
        assertTrue(view.names().containsAll(listOf("showEmptyState", "showEmptyMessage")))
        // With no saved meals, the empty state shows and the list never does.
        assertFalse("showList" in view.names())
    }

    @Test
    fun aFailedDeleteKeepsTheMealAndShowsTheError() {
        saveMeal(standIn, "Toast", Triple("food-toast", 1.0, "slice"))
        open()
        // Clearing the server records after load leaves the meal on screen but makes its delete
        // fail.
        standIn.server.store.records("integrator/nutrition-meals").clear()

        presenter.itemDeleted(0)
        presenter.awaitIdle()
        assertEquals("deleting the meal", view.last("showGenericError"))
        // The error names deleting the meal as its context, and Toast remains in the rows.
        assertEquals(listOf("Toast"), rows().map { (it as AnalyticsEvent.Item).name })
    }
}
