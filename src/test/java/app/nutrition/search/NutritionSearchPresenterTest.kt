/*
 * Tests the nutrition search presenter and the custom-food, history and favourites presenters,
 * each built on the same logged-in AccountStandIn and dispatcher. List presenters are read by
 * rendering each row into BoundItems, where rows are AnalyticsEvent values: food Items followed by
 * extra rows such as Attribution or SearchAll. Views are recorders whose call names and arguments
 * the tests inspect, and awaitIdle waits for the presenter's queued network work. Logs and
 * favourites are created directly through the integrator API whenever a test only needs them to
 * exist.
 */
package app.nutrition.search

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.nutrition.history.NutritionHistoryListPresenter
import app.nutrition.history.NutritionHistoryView
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.NutritionLogPost
import events.AnalyticsEvent
import kotlinx.coroutines.runBlocking
import nutrition.custom.NutritionAddCustomPresenter
import nutrition.custom.NutritionAddCustomView
import nutrition.favorites.FavoritesListView
import nutrition.favorites.NutritionFavoritesListPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NutritionSearchPresenterTest {

    private val standIn = AccountStandIn().start().also { it.logIn() }
    private val view = recorder<DetailView>()
    private val presenter = NutritionSearchPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    private val api get() = standIn.dataManager.sessionStore.integratorApi

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * One bound AnalyticsEvent per presenter row, in row order.
     */
    private fun rows() = BoundItems<AnalyticsEvent>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    /**
     * Creates a one-serving lunch log for the tests' fixed day straight through the API, so
     * history has entries without going through the screens.
     */
    private fun log(itemId: String) = runBlocking {
        api.createNutritionLog(PostRequest(PostRecord("nutrition-logs",
            NutritionLogPost(null, "2025-01-10", standIn.session.individualId, itemId, "lunch", 1.0, "")))).await()
    }

    @Test
    fun searchingListsMatchingFoodsWithTheAttributionAndOpensOneForTheOccasion() {
        presenter.bindForEntry(view.view, "breakfast", "2025-01-10", "Add to Breakfast")
        // The query is only stored here; the search runs on onSearch, and awaitIdle waits for its
        // results.
        presenter.onQueryChanged("yogurt")
        presenter.onSearch()
        presenter.awaitIdle()

        val rows = rows()
        // Two rows in total: the single matching food first, then the Attribution row last.
        val food = rows.first() as AnalyticsEvent.Item
        assertEquals(listOf("Greek yogurt, plain", "Hillside Dairy", "1 container", "food-greek-yogurt"),
            listOf(food.name, food.brand, food.calories, food.itemId))
        assertTrue(rows.last() is AnalyticsEvent.Attribution)
        assertEquals(2, rows.size)
        // Results are shown with the option to add a custom food.
        assertTrue("showAddCustom" in view.names())

        presenter.onItemClick(0)
        // The click passes the item id together with the occasion and date given to bindForEntry.
        assertEquals(listOf("food-greek-yogurt", "breakfast", "2025-01-10"), view.args("showDetailsForEntry").single())
    }

    @Test
    fun aSearchWithNoMatchShowsTheNoResultsMessage() {
        presenter.bindForEntry(view.view, "breakfast", "2025-01-10", "")
        presenter.onQueryChanged("caviar")
        presenter.onSearch()
        presenter.awaitIdle()

        // No match yields no rows at all, not even the Attribution row.
        assertEquals(0, presenter.count)
        // showNoResults gets the localized message with the query filled in, followed by the raw
        // query.
        assertEquals(listOf(standIn.localize(R.string.nutritionEmptySearchResults, mapOf("search" to "caviar")), "caviar"),
            view.args("showNoResults").single())
    }

    @Test
    fun aScannedBarcodeOpensItsFoodAndAnUnknownOneSaysNotFound() {
        presenter.bindSearch(view.view, mealId = "meal-1", title = "")
        presenter.onBarcodeScanned("012345678905")
        presenter.awaitIdle()
        // The seeded code resolves to a food, and details open for it with the bound mealId and
        // two empty strings.
        assertEquals(listOf("food-greek-yogurt", "meal-1", "", ""), view.args("showDetails").single())

        presenter.onBarcodeScanned("999999999999")
        presenter.awaitIdle()
        // An unknown code ends in showNoResults with the not-found message.
        assertEquals(standIn.localize(R.string.nutritionUPCNotFound), view.last("showNoResults"))
    }

    @Test
    fun theTabsSelectTheirOwnLists() {
        presenter.bindForEntry(view.view, "breakfast", "2025-01-10", "")
        // Clears the recorder so each check sees only the calls made by one tab click.
        view.clear()
        presenter.onSearchTabClicked()
        assertTrue("selectSearchTab" in view.names() && "selectMealsTab" !in view.names())
        view.clear()
        presenter.onMealsTabClicked()
        assertTrue("selectMealsTab" in view.names() && "selectSearchTab" !in view.names())
    }

    @Test
    fun aCustomFoodNeedsItsRequiredFieldsAndIsLoggedForTheOccasion() {
        val customView = recorder<NutritionAddCustomView>()
        val custom = NutritionAddCustomPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        custom.attachToDate(customView.view, "dinner", "2025-01-10")
        custom.setFoodName("Aunt May's stew")
        custom.setServingUnit("bowl")
        custom.setServings(420)
        // After name, unit and servings are set, Add is still disabled.
        assertEquals("disableAddButton", customView.names().last())
        custom.setPotassium(12.0)
        // Setting potassium is what enables Add in this sequence.
        assertEquals("enableAddButton", customView.names().last())

        custom.onAddClicked()
        custom.awaitIdle()

        assertTrue("close" in customView.names())
        val logs = runBlocking { api.getNutritionLogs(standIn.session.individualId, "2025-01-10").await() }.data
        // The logged entry is on dinner with the food name, and its calories are the 420 given to
        // setServings.
        assertEquals(listOf("Aunt May's stew", "dinner", 420.0), logs.map { listOf(it.attributes.item.name, it.attributes.occasion.name, it.attributes.nutrients.calories) }.single())
    }

    @Test
    fun historyListsLoggedFoodsAndHidingOneRemovesIt() {
        log("food-banana")
        log("food-oatmeal")
        val historyView = recorder<NutritionHistoryView>()
        val history = NutritionHistoryListPresenter(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        history.attach(historyView.view)
        history.awaitIdle()
        // Keeps only the food rows and drops any extra rows such as Attribution.
        fun names() = BoundItems<AnalyticsEvent>().also { b -> repeat(history.count) { history.renderItem(b, it) } }.items
            .filterIsInstance<AnalyticsEvent.Item>().map { it.name }
        // Compared as a set because the order of history rows is not checked.
        assertEquals(setOf("Banana", "Oatmeal"), names().toSet())

        // Deletion is by row position, so the index is looked up by name first.
        history.itemDeleted(names().indexOf("Banana"))
        history.awaitIdle()
        assertEquals(listOf("Oatmeal"), names())
        history.detach()
    }

    @Test
    fun favoritesListTheFavouredFoodsAndFilterByName() {
        // Favourites are created directly on the server before the presenter attaches, so the
        // first load already includes them.
        runBlocking {
            listOf("food-banana", "food-oatmeal").forEach { id ->
                api.createNutritionFavoriteItem(PostRequest(PostRecord("nutrition-favorite-items",
                    com.melmenex.myhealth.models.integrator.NutritionFavoritePost(standIn.session.individualId, id)))).await()
            }
        }
        val favoritesView = recorder<FavoritesListView>()
        val favorites = NutritionFavoritesListPresenter(standIn.localeInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        favorites.attach(favoritesView.view)
        favorites.awaitIdle()
        // Filtering with "ban" leaves Banana, followed by the SearchAll and Attribution rows.
        favorites.filter("ban")

        val rows = BoundItems<AnalyticsEvent>().also { b -> repeat(favorites.count) { favorites.renderItem(b, it) } }.items
        assertEquals("Banana", (rows[0] as AnalyticsEvent.Item).name)
        assertEquals("105 cal", (rows[0] as AnalyticsEvent.Item).calories)
        assertTrue(rows[1] is AnalyticsEvent.SearchAll)
        assertTrue(rows[2] is AnalyticsEvent.Attribution)
        favorites.detach()
    }
}
