/*
 * Loads the nutrition meals for prefs.individualId, turns each into a list row carrying its
 * calorie total, and serves those rows to the meal list view with text filtering and deletion. All
 * fetched rows live in items. The filtered rows, plus an optional search-all row, live in
 * visibleItems, and every view callback reads that list by position. Both lists start as
 * placeholder skeleton rows. attach starts the fetch, and a successful delete reloads through the
 * same fetch.
 */
package app.meal

import app.api.IntegratorApi
import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.integrator.NutritionMeal
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.containsIgnoreCase
import com.melmenex.myhealth.util.formatInt
import com.centivo.participant.R
import events.AnalyticsEvent as Search
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Presenter for the meal list screen
 *
 * @param dispatcher Coroutine Context Injection
 */
class MealListPresenter (
    private val localeInfo: LocaleInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<MealListView2>(
    dataManager,
    i18n,
    dispatcher
), MealListContract {

    private val repository: IntegratorApi = dataManager.sessionStore.integratorApi
    /**
     * Placeholder rows shown until the first fetch ends, and again while the list reloads after a
     * meal is deleted.
     */
    private val skeletonItems: List<Search> = listOf(
        Search.Item(name = "Skeleton 1"),
        Search.Item(name = "Skeleton 2 (longer)"),
        Search.Item(name = "Item 3")
    )
    /**
     * Drives getItemViewType and is true only while skeletonItems are shown.
     */
    private var showingSkeleton = true
    private var items: List<Search> = skeletonItems
    /**
     * Last query, which is reapplied after each successful non-empty reload so a filter survives a
     * refresh.
     */
    private var searchText = ""
    private var visibleItems: List<Search> = skeletonItems

    override fun attach(view: MealListView2) {
        super.attach(view)

        searchText = ""

        launch {
            fetchMeals()
        }
    }

    private suspend fun fetchMeals() {
        runCatching {
            repository.getNutritionMealsAsync(prefs.individualId).await()
        }.onSuccess { response ->
            showingSkeleton = false

            // Turn the nutrition records into search items
            items = response.data.map { record ->
                val mealItems = (record.attributes as NutritionMeal).mealItems
                    .map { item -> item.nutrients.calories.roundToInt() }
                    .sum()
                // Calories are rounded per meal item before summing. For example, items of 120.4
                // and 80.6 give 120 + 81 = 201, which is then formatted for the locale and
                // followed by the localized unit.
                Search.Item(
                    name = (record.attributes as NutritionMeal).name,
                    mealId = record.id,
                    calories = formatInt(mealItems, localeInfo.instance) + " " + localize(R.string.nutritionUnitCalories),
                    showChevron = true
                )
            }

            // The filter is reset to all rows, and a non-empty list is filtered again just below
            // by search(searchText).
            visibleItems = items

            view?.apply {
                // An empty result skips search, so no search-all row is added.
                if (items.isEmpty()) {
                    notifyDataChanged()
                    showEmptyState()
                    showEmptyMessage()
                } else {
                    showList()
                    updateProgressVisibility()
                    search(searchText)
                }
            }
        }.onFailure { error ->
            showingSkeleton = false
            // On failure the skeleton is dropped and the list shows no rows.
            items = listOf()
            visibleItems = items

            view?.notifyDataChanged()
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetMeals))
            recordEvent(ApiError(error))
        }
    }

    /**
     * Counts the search-all row too when a query is active.
     */
    override val count: Int get() {
        return visibleItems.size
    }

    /**
     * Only Item rows with a mealId start a delete, so the search-all row and out-of-range
     * positions do nothing.
     */
    override fun itemDeleted(position: Int) {
        (visibleItems.getOrNull(position) as? Search.Item)?.mealId?.let { mealId ->
            launch {
                deleteMeal(mealId)
            }
        }
    }

    override fun onItemClick(position: Int) {
        visibleItems.getOrNull(position)?.let { item ->
            view?.openMeal(item)
        }
    }

    /**
     * All rows share one type: 0 while skeletons show, 1 otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showingSkeleton) 0 else 1
    }

    override fun renderItem(view: ItemBinder<Search>, position: Int, getItemViewType: () -> Int) {
        visibleItems.getOrNull(index = position)?.let { recipeItem ->
            view.setItem(recipeItem)
        }
    }

    override fun search(value: String) {
        searchText = value

        // An empty query keeps every row. Otherwise non-Item rows stay, and an Item stays when its
        // brand or name matches through containsIgnoreCase. Before the first fetch ends, this
        // filters the skeleton rows.
        visibleItems = items.filter { item ->
            if (!value.isEmpty() && item is Search.Item) {
                item.brand.orEmpty().containsIgnoreCase(value) ||
                        item.name.orEmpty().containsIgnoreCase(value)
            } else {
                true
            }
        }.toMutableList()

        // Add search all row
        if (value.isNotEmpty()) {
            // A non-empty query appends one search-all row after the matches. For example, the
            // query soup over Tomato Soup and Salad gives Tomato Soup followed by the search-all
            // row.
            val s = localize(R.string.nutritionSearchSearchAllFor, mapOf("query" to value))
            (visibleItems as MutableList<Search>).add(
                Search.SearchAll(message = s)
            )
        }
        view?.notifyDataChanged()
    }

    /**
     * Returns false for the search-all row and for out-of-range positions.
     */
    override fun isMealItem(position: Int): Boolean {
        return (visibleItems.getOrNull(position) as? Search.Item) != null
    }

    private suspend fun deleteMeal(mealId: String) {
        runCatching {
            repository.deleteNutritionMeal(mealId).await()
        }.onSuccess {
            // Skeletons stand in until fetchMeals finishes, and the kept search text is then
            // reapplied.
            showingSkeleton = true
            visibleItems = skeletonItems
            view?.notifyDataChanged()

            fetchMeals()
        }.onFailure { error ->
            recordEvent(ApiError(error))

            // The list is left unchanged and only redrawn.
            view?.notifyDataChanged()
            view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteMeal))
        }
    }
}
