/*
 * Drives a list of logged nutrition items. attach clears the search and loads history in a
 * coroutine, and the results are mapped into AnalyticsEvent.Item rows in allItems. filter then
 * derives visibleItems, which count, renderItem, isItem and onItemClick all index by position.
 * Until the first load ends, three skeleton rows are shown. Deleting a row hides it on the server
 * and then reloads the history, reapplying the current query.
 */
package app.nutrition.history

import app.data.DataManager
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.integrator.NutritionLoggedItemHideRequest
import com.melmenex.myhealth.models.common.LocaleInfo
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

class NutritionHistoryListPresenter(private val localeInfo: LocaleInfo, dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher) : BasePresenter<NutritionHistoryView>(dataManager, i18n, dispatcher), NutritionHistoryPresenter {
    private val nutritionApi = dataManager.sessionStore.integratorApi

    /**
     * Kept so that each reload, after the first fetch or a delete, reapplies the last query
     * through filter.
     */
    private var searchQuery = ""
    // placeholder rows shown until the history has loaded
    private val skeletonItems = listOf(
            AnalyticsEvent.Item(name = "Skeleton 1"),
            AnalyticsEvent.Item(name = "Skeleton 2 (longer)"),
            AnalyticsEvent.Item(name = "Item 3"))
    /**
     * Stays true until the first fetch succeeds or fails, and getItemViewType reads it.
     */
    private var isLoading = true
    /**
     * allItems is the unfiltered source; visibleItems is what the list shows and is only ever
     * replaced as a whole.
     */
    private var allItems: List<AnalyticsEvent> = skeletonItems
    private var visibleItems: List<AnalyticsEvent> = skeletonItems

    override fun attach(view: NutritionHistoryView) {
        super.attach(view)
        // Each attach clears the query before fetching, so a reattached view starts unfiltered.
        searchQuery = ""
        launch { fetchHistory() }
    }

    override val count: Int get() = visibleItems.count()

    /**
     * The type ignores position: every row is 0 while loading and 1 afterwards.
     */
    override fun getItemViewType(position: Int): Int {
        @Suppress("LiftReturnOrAssignment")
        if (!isLoading) return 1
        else return 0
    }

    /**
     * False for SearchAll and Attribution rows and for positions out of range.
     */
    override fun isItem(position: Int) = visibleItems.getOrNull(position) is AnalyticsEvent.Item

    override fun renderItem(holder: ItemBinder<AnalyticsEvent>, position: Int, viewTypeProvider: () -> Int) {
        visibleItems.getOrNull(position)?.let { holder.setItem(it) }
    }

    override fun itemDeleted(position: Int) {
        val item = visibleItems.getOrNull(position)
        // Only real item rows can be deleted; other row kinds and positions out of range are
        // ignored.
        if (item is AnalyticsEvent.Item) {
            launch { hideItem(item.itemId) }
        }
    }

    override fun onItemClick(position: Int) {
        visibleItems.getOrNull(position)?.let {
            view?.openItem(it)
        }
    }

    /**
     * With query "oat", an Item is kept if its brand or name contains "oat" in any case, and a
     * SearchAll row is appended after the kept rows.
     */
    override fun filter(value: String) {
        searchQuery = value
        val isFiltering = value.isNotEmpty()
        // Rows that are not Items always pass, and with an empty query every row passes.
        val items = allItems.filter { !isFiltering || it !is AnalyticsEvent.Item || it.brand.containsIgnoreCase(value) || it.name.containsIgnoreCase(value) }.toMutableList<AnalyticsEvent>()
        // Checked before SearchAll is added, so the attribution row appears only when some rows
        // remain.
        val searchResultsFound = items.isNotEmpty()
        if (isFiltering) {
            items.add(AnalyticsEvent.SearchAll(localize(R.string.nutritionSearchSearchAllFor, mapOf("query" to value))))
        }
        if (searchResultsFound) {
            items.add(AnalyticsEvent.Attribution(localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com"))))
        }
        visibleItems = items
        view?.refreshList()
    }

    private suspend fun fetchHistory() {
        runCatching {
            nutritionApi.getNutritionLoggedItemsAsync(prefs.individualId).await()
        }.onSuccess { response ->
            isLoading = false
            allItems = response.data.map {
                val nutritionItem = it.attributes
                val brand = nutritionItem.brand

                // Only the first measure is used; with none, calories become 0 and the serving
                // size is a single space.
                val measure = nutritionItem.measures.getOrNull(0)
                val calories = measure?.nutrients?.calories?.roundToInt() ?: 0
                val doubleAsString = localize(R.string.nutritionUnitCalories)
                // For example, 152.6 calories round to 153, giving "153" plus the localized unit.
                val title = "${formatInt(calories, localeInfo.instance)} $doubleAsString"

                val nixId = it.id
                val itemName = nutritionItem.name
                val amount = measure?.servingQty?.formatDecimal() ?: ""
                val unit = measure?.servingUnit ?: ""
                val prefix = "$amount $unit"
                val thumb = nutritionItem.photo?.thumb

                AnalyticsEvent.Item(brand, title, itemId = nixId, name = itemName, servingSize = prefix, showChevron = true, thumbnailUrl = thumb)
            }

            view?.apply {
                // The empty case sets visibleItems directly instead of calling filter, so no
                // SearchAll or attribution row is shown.
                if (allItems.isEmpty()) {
                    visibleItems = listOf()
                    refreshList()
                    showEmptyView()
                    hideList()
                } else {
                    showList()
                    hideEmptyView()

                    // filter rebuilds visibleItems and refreshes the view itself.
                    filter(searchQuery)
                }
            }
        }.onFailure {
            // Clearing both lists removes the skeleton rows, so a failed load shows nothing behind
            // the error.
            isLoading = false
            allItems = listOf()
            visibleItems = listOf()
            view?.refreshList()
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetHistory))
            recordEvent(ApiError(it))
        }
    }

    private suspend fun hideItem(id: String) {
        val request = NutritionLoggedItemHideRequest(prefs.individualId)
        runCatching {
            nutritionApi.hideNutritionLoggedItem(id, request).await()
        }.onSuccess {
            // The list is reloaded from the server, so the hidden row stays visible until that
            // fetch finishes.
            launch {
                fetchHistory()
            }
        }.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteHistory))
        }
    }
}
