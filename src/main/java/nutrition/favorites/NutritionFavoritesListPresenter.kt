/*
 * Loads the user's nutrition favorites, turns each into a list row and serves those rows to a list
 * view through position-based callbacks. attach clears the query and starts a fetch, and until
 * that fetch finishes the three placeholder rows show with view type 0. Each fetch rebuilds
 * allItems, then filter derives visibleItems from it, adding a search-all row when a query is set
 * and an attribution row when any row remains. Deleting calls the API and fetches again on
 * success, so the list changes only after the server answers. Failures record an ApiError and show
 * a localized error.
 */
package nutrition.favorites

import app.api.IntegratorApi
import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.integrator.NutritionFavorite
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.containsIgnoreCase
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.centivo.participant.R
import events.AnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class NutritionFavoritesListPresenter(
        private val localeInfo: LocaleInfo,
        dataManager: DataManager,
        i18n: Localizer,
        dispatcher: CoroutineDispatcher
) : BasePresenter<FavoritesListView>(dataManager, i18n, dispatcher), FavoritesListContract {

    private val favoritesApi: IntegratorApi = dataManager.sessionStore.integratorApi

    /**
     * Placeholder rows shown before the first fetch returns; both lists start as this list.
     */
    private val skeletonItems = listOf(
            AnalyticsEvent.Item(name = "Skeleton 1"),
            AnalyticsEvent.Item(name = "Skeleton 2 (longer)"),
            AnalyticsEvent.Item(name = "Item 3")
    )

    /**
     * Last filter text, applied again after each fetch so a reload keeps the current search.
     */
    private var searchQuery: String = ""
    /**
     * Rows from the last fetch. visibleItems is derived from it by filter, and every position
     * passed in by the view refers to visibleItems.
     */
    private var allItems: List<AnalyticsEvent> = skeletonItems
    private var visibleItems: List<AnalyticsEvent> = skeletonItems
    private var loading = true

    override val count: Int get() = visibleItems.size

    // 0 while the skeleton rows are shown, 1 once data has loaded
    override fun getItemViewType(position: Int) = when (loading) {
        true -> 0
        else -> 1
    }

    override fun renderItem(view: ItemBinder<AnalyticsEvent>, position: Int, adapterPosition: () -> Int) {
        // getOrNull makes an out-of-range position a no-op instead of an exception.
        visibleItems.getOrNull(position)?.let { view.setItem(it) }
    }

    override fun itemDeleted(position: Int) {
        (visibleItems.getOrNull(position) as? AnalyticsEvent.Item)?.also {
            launch { deleteFavorite(it.favoriteId ?: "") }
        }
    }

    /**
     * False for the appended search-all and attribution rows and for positions past the end.
     */
    override fun isItemRow(position: Int): Boolean = visibleItems.getOrNull(position) is AnalyticsEvent.Item

    override fun onItemClick(position: Int) {
        visibleItems.getOrNull(position)?.let { view?.openItem(it) }
    }

    override fun attach(view: FavoritesListView) {
        super.attach(view)
        // The query is reset on every attach, so the first fetch shows the whole list.
        searchQuery = ""
        launch { fetchFavorites() }
    }

    private suspend fun deleteFavorite(favoriteId: String) {
        // await runs inside runCatching, so a failed call reaches onFailure instead of
        // propagating.
        runCatching { favoritesApi.deleteNutritionFavoriteItem(favoriteId).await() }
                .onSuccess { launch { fetchFavorites() } }
                .onFailure {
                    recordEvent(ApiError(it))
                    view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteFavorite))
                }
    }

    private suspend fun fetchFavorites() {
        runCatching {
            favoritesApi.getNutritionFavoriteItems(prefs.individualId).await()
        }.onSuccess { response ->
            loading = false
            // Only the first measure feeds calories and serving size. For example, 152.6 calories
            // rounds to 153, and a missing measure gives 0 calories and a blank serving size.
            allItems = response.data.map {
                val item = (it.attributes as NutritionFavorite).item
                val cal = item.measures.getOrNull(0)?.nutrients?.calories?.roundToInt() ?: 0
                val measure = item.measures.getOrNull(0)
                AnalyticsEvent.Item(
                        brand = item.brand,
                        calories = "${formatInt(cal, localeInfo.instance)} ${localize(R.string.nutritionUnitCalories)}",
                        favoriteId = it.id,
                        itemId = item.id,
                        name = item.name,
                        servingSize = "${measure?.servingQty?.formatDecimal() ?: ""} ${measure?.servingUnit ?: ""}",
                        showChevron = true,
                        thumbnailUrl = item.photo?.thumb
                )
            }
            view?.run {
                // An empty result sets visibleItems directly, because filter would still add a
                // search-all row whenever a query is set.
                if (allItems.isEmpty()) {
                    visibleItems = listOf()
                    showEmptyState()
                    hideList()
                    refresh()
                } else {
                    // filter applies the saved query again and rebuilds visibleItems before the
                    // list is shown.
                    filter(searchQuery)
                    showList()
                    hideEmptyState()
                    refresh()
                }
            }
        }.onFailure {
            // Clearing loading switches rows to view type 1 even though nothing is left to show.
            loading = false
            allItems = listOf()
            visibleItems = listOf()
            view?.run {
                refresh()
                showGenericError(localize(R.string.genericErrorContextNutritionGetHistory))
            }
            recordEvent(ApiError(it))
        }
    }

    override fun filter(value: String) {
        searchQuery = value
        visibleItems = allItems
                .filter {
                    // Keeps everything for an empty query and always keeps non-Item rows. It also
                    // keeps Items whose brand or name contains the query in any case, so "OAT"
                    // matches "Oatmeal".
                    value.isEmpty() || it !is AnalyticsEvent.Item
                            || (it.brand.containsIgnoreCase(value) || it.name.containsIgnoreCase(value))
                }
                .toMutableList()
                .also { list ->
                    val hasItems = list.isNotEmpty()
                    // hasItems is taken before the search-all row is added, so attribution appears
                    // only if some filtered row exists. With query "x" and no matches, the list is
                    // just the search-all row.
                    when {
                        value.isNotEmpty() -> list.add(AnalyticsEvent.SearchAll(localize(R.string.nutritionSearchSearchAllFor, mapOf("query" to searchQuery))))
                        else -> null
                    }
                    when {
                        hasItems -> list.add(AnalyticsEvent.Attribution(localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com"))))
                        else -> null
                    }
                }

        // Filtering only redraws rows; list and empty-state visibility stay as the last fetch set
        // them.
        view?.run { refresh() }
    }
}
