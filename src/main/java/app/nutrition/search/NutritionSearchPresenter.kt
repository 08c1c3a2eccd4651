/*
 * Drives the screen for adding food to a nutrition log: it keeps the selected tab, the current
 * search query and the result rows, and tells the attached DetailView what to show. The bind
 * methods choose one of two modes. Entry mode keeps an occasion and entry date and clears both
 * source ids. Meal mode keeps a source item id and a meal plan id. Each click handler picks the
 * entry or the meal variant of the view's navigation from these fields. Typing stores the query
 * and drops old rows. onSearch then launches search(), which fills items for renderItem, count and
 * onItemClick, while barcode scans go through lookupUpc.
 */
package app.nutrition.search

import app.ui.list.ItemBinder
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.analytics.PageUpdateCode
import com.melmenex.myhealth.models.integrator.NutritionQueryResultSearchEntry
import com.melmenex.myhealth.models.integrator.NutritionQuerySearch
import com.melmenex.myhealth.models.integrator.NutritionQueryUpcItem
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDecimal
import com.centivo.participant.R
import events.AnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The view, attach, recordEvent and localize used below are inherited, and launch runs the suspend
 * API calls on the presenter's coroutine scope.
 */
class NutritionSearchPresenter(private val dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher) : BasePresenter<DetailView>(dataManager, i18n, dispatcher, Page.NutritionAddItem), DetailPresenter {

    // region Constants
    companion object {
        /**
         * These tags are only compared inside this class, and selectedTab holds one of them at a
         * time.
         */
        private const val TAB_HISTORY = "history"
        private const val TAB_FAVORITES = "favorites"
        private const val TAB_MEALS = "meals"
        private const val TAB_SEARCH_RESULTS = "results"
    }
    // endregion

    // region Data members
    private var entryDate = ""
    /**
     * An empty string means unset; when both source ids are empty, the click handlers treat the
     * screen as entry mode.
     */
    private var sourceItemId = ""
    private var sourceMealId = ""
    private var occasion = ""
    private var selectedTab = TAB_HISTORY
    /**
     * The query outlives a rebind, so binding again with text still present restores the search
     * tab and its previous rows.
     */
    private var searchQuery = ""
    /**
     * The rows of the results list: one Item per search entry plus a trailing Attribution, or
     * empty before a search or after the query changes.
     */
    private var items = emptyList<AnalyticsEvent>()
    // endregion

    //region Actions
    override fun bindForEntry(view: DetailView, occasion: String, entryDate: String, title: String) {
        attach(view)
        view.hideAddCustom()
        this.entryDate = entryDate
        this.occasion = occasion
        // Clearing both source ids puts the screen in entry mode, so history, favorite, result and
        // barcode clicks all open showDetailsForEntry.
        sourceItemId = ""
        sourceMealId = ""
        view.setTitle(title)
        // A query kept from an earlier bind reopens the search tab and shows either the kept rows
        // or the empty message instead of the meals tab.
        if(searchQuery.isNotEmpty()){
            view.showSearchTab()
            onSearchTabClicked()
            view.showAddCustom()
            if (items.isNotEmpty()){
                view.hideNoResults()
                view.showResults()
                view.refreshResults()
            } else {
                showEmptyResults()
            }
        } else {
            view.showMealsTab()
        }
    }

    override fun bindSearch(view: DetailView, mealId: String?, mealPlanId: String?, occasion: String?, title: String) {
        super.attach(view)
        view.hideAddCustom()
        // Nulls become empty strings; if mealId and mealPlanId are both null, the click handlers
        // behave as in entry mode with an empty entry date.
        this.occasion = occasion ?: ""
        entryDate = ""
        this.sourceItemId = mealId ?: ""
        this.sourceMealId = mealPlanId ?: ""
        view.setTitle(title)
        if(searchQuery.isNotEmpty()){
            view.selectSearchTab()
            view.showAddCustom()
            if (items.isNotEmpty()){
                view.hideNoResults()
                view.showResults()
                view.refreshResults()
            } else {
                showEmptyResults()
            }
        } else {
            // With no query, meal mode hides the meals tab, where bindForEntry shows it.
            view.hideMealsTab()
        }
    }

    /**
     * Hides every result view and shows the busy state first; search() later clears busy and shows
     * rows or the empty message, and on failure leaves results hidden.
     */
    override fun onSearch() {
        recordEvent(ButtonTap(Button.Search))
        recordEvent(PageUpdate(updateCode = PageUpdateCode.Search))
        view?.showSearchTab()
        onSearchTabClicked()
        view?.hideNoResults()
        view?.hideResults()
        view?.hideAddCustom()
        view?.setBusy(true)
        view?.hideKeyboard()
        // search() reads searchQuery when it starts, so later typing does not change the request
        // already sent.
        launch { search() }
    }

    override fun onMealItemClicked(mealId: String) {
        view?.showMealDetails(mealId, occasion, entryDate)
    }

    override fun onBarcodeScanCanceled() {
        recordEvent(ButtonTap(Button.CancelBarcodeScan))
    }

    /**
     * Unlike favorites and search results, both source ids are passed together whenever either one
     * is set.
     */
    override fun onHistoryItemClicked(itemId: String) {
        if (sourceItemId.isEmpty() && sourceMealId.isEmpty())
            view?.showDetailsForEntry(itemId, occasion, entryDate)
        else
            view?.showDetails(itemId, sourceItemId, sourceMealId, occasion)
    }

    override fun onMealsTabClicked() {
        recordEvent(ButtonTap(Button.Meals))
        view?.deselectHistoryTab()
        view?.deselectFavoritesTab()
        view?.deselectSearchTab()
        view?.selectMealsTab()
        selectedTab = TAB_MEALS
    }

    /**
     * The busy state set here is cleared inside lookupUpc.
     */
    override fun onBarcodeScanned(upc: String) {
        view?.setBusy(true)
        launch { lookupUpc(upc) }
    }

    override fun onFavoritesTabClicked() {
        recordEvent(ButtonTap(Button.Favorites))
        view?.deselectHistoryTab()
        view?.deselectMealsTab()
        view?.deselectSearchTab()
        view?.selectFavoritesTab()
        selectedTab = TAB_FAVORITES
    }

    override fun onAddCustomClicked() {
        recordEvent(ButtonTap(Button.Add))
        if (sourceItemId.isEmpty() && sourceMealId.isEmpty())
            view?.showAddCustomForEntry(occasion, entryDate, searchQuery)
        else
            view?.showAddCustomForMeal(sourceItemId, sourceMealId, occasion, searchQuery)
    }

    override fun onScanUpcClicked() {
        recordEvent(ButtonTap(Button.Barcode))
        view?.openBarcodeScanner()
    }

    override fun onSearchTabClicked() {
        recordEvent(ButtonTap(Button.SearchTab))
        view?.deselectHistoryTab()
        view?.deselectMealsTab()
        view?.deselectFavoritesTab()
        view?.selectSearchTab()
        selectedTab = TAB_SEARCH_RESULTS
    }

    override fun onQueryChanged(value: String) {
        // Equal values are ignored, so a repeated callback with the same text keeps the current
        // rows; any change drops them because they belong to the old query.
        if (searchQuery != value) {
            searchQuery = value
            items = emptyList()
            view?.refreshResults()
            view?.hideAddCustom()
            view?.hideResults()
            view?.hideNoResults()
            if (value.isEmpty()) {
                view?.hideSearchTab()
                // Clearing the text while the search tab is selected falls back to history, so a
                // hidden tab is never left selected; typing "egg" and then deleting it leaves
                // history selected.
                if (selectedTab == TAB_SEARCH_RESULTS) onHistoryTabClicked()
            }
        }
    }

    override fun onHistoryTabClicked() {
        recordEvent(ButtonTap(Button.History))
        view?.deselectMealsTab()
        view?.deselectFavoritesTab()
        view?.deselectSearchTab()
        view?.selectHistoryTab()
        selectedTab = TAB_HISTORY
    }

    override fun onFavoriteItemClicked(itemId: String) {
        // A source item id takes precedence over a source meal id; with neither, the item is
        // opened for the current occasion and date.
        if (sourceItemId.isNotEmpty())
            view?.showDetails(itemId, sourceItemId)
        else if (sourceMealId.isNotEmpty())
            view?.showDetails(itemId, mealPlanId = sourceMealId, occasion = occasion)
        else
            view?.showDetailsForEntry(itemId, occasion, entryDate)
    }
    //endregion

    //region Items
    override fun renderItem(view: ItemBinder<AnalyticsEvent>, itemId: Int, adapterPosition: () -> Int) {
        // itemId is a row index; getOrNull leaves the row unbound when the index is past the end,
        // for example after onQueryChanged emptied items.
        val x = items.getOrNull(itemId)
        if(x != null) view.setItem(x)
    }

    override fun onItemClick(id: Int) {
        // Only Item rows navigate; the Attribution row and out-of-range indexes do nothing.
        when (val x = items.getOrNull(id)) {
            is AnalyticsEvent.Item -> if (sourceItemId.isNotEmpty())
                view?.showDetails(x.itemId, sourceItemId)
            else if (sourceMealId.isNotEmpty())
                view?.showDetails(x.itemId, mealPlanId = sourceMealId, occasion = occasion)
            else
                view?.showDetailsForEntry(x.itemId, occasion, entryDate)
            else -> Unit
        }
    }

    override fun getItemViewType(itemId: Int): Int {
        // Every row reports the same view type, Attribution included.
        return 1
    }

    override val count: Int get() {
        return items.size
    }
    // endregion

    //region API
    private suspend fun search() {
        // Only the request itself is guarded; failures are reported as an API error
        val query = searchQuery
        runCatching {
            dataManager.nutritionFoodDetailsAsync(query).await()
        }.onSuccess { response ->
            view?.setBusy(false)
            recordEvent(PageUpdate(updateCode = PageUpdateCode.SearchReturned))
            if (query != searchQuery) return@onSuccess
            // Any other attribute type shows no rows and no message, but add-custom is still shown
            // afterwards.
            when (val x = response.data.attributes) {
                is NutritionQuerySearch -> {
                    // A null result, null entries and an empty list all lead to showEmptyResults.
                    x.result?.entries.let {
                        when {
                            it.isNullOrEmpty() -> showEmptyResults()
                            else -> showSearchResults(it)
                        }
                    }
                }
            }
            view?.showAddCustom()
        }.onFailure { e ->
            recordEvent(PageUpdate(updateCode = PageUpdateCode.SearchFailed))
            view?.setBusy(false)
            recordEvent(ApiError(e))
        }
    }

    private fun showEmptyResults() {
        view?.hideResults()
        // The query fills the "search" placeholder of the localized message and is also passed raw
        // to the view.
        val params = mapOf("search" to searchQuery)
        view?.showNoResults(localize(R.string.nutritionEmptySearchResults, params), searchQuery)
    }

    private fun showSearchResults(items: List<NutritionQueryResultSearchEntry>) {
        view?.hideNoResults()
        // The list always ends with one Attribution row after the entries, so a search with 3
        // entries gives 4 rows; count and renderItem include it.
        this.items = items.map {
            // The calories text is the serving quantity passed through formatDecimal, a space, and
            // then the serving unit; a missing photo gives a null thumbnail.
            AnalyticsEvent.Item(itemId = it.id, name = it.name, brand = it.brand, calories = it.servingQty.formatDecimal() + " " + it.servingUnit, showChevron = true, thumbnailUrl = it.photo?.thumb)
        } + AnalyticsEvent.Attribution(
                message = localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com"))
        )
        view?.showResults()
        view?.refreshResults()
    }

    private suspend fun lookupUpc(code: String) {
        runCatching {
            dataManager.nutritionFoodLookupAsync(upc = code).await()
        }.onSuccess { response ->
            when (val x = response.data.attributes) {
                is NutritionQueryUpcItem -> {
                    // Busy is cleared here and on failure; the spinner set in onBarcodeScanned
                    // depends on one of them running.
                    view?.setBusy(false)
                    // A missing result becomes an empty id, which fails the found check below.
                    val itemId = x.result?.itemId ?: ""
                    // A UPC counts as found only when the lookup state is "completed" and it
                    // returned a non-empty item id; anything else shows the not-found message.
                    if (x.state == "completed" && itemId.isNotEmpty()) {
                        if (sourceItemId.isEmpty() && sourceMealId.isEmpty())
                            // This uses the same routing as history clicks: entry details when
                            // both source ids are empty, otherwise details carrying both source
                            // ids.
                            view?.showDetailsForEntry(itemId, occasion, entryDate)
                        else
                            view?.showDetails(itemId, sourceItemId, sourceMealId, occasion)
                    } else {
                        // Not found selects the search tab in the view and shows the message with
                        // an empty query string.
                        view?.selectSearchTab()
                        view?.showNoResults(localize(R.string.nutritionUPCNotFound), "")
                    }
                }
            }
        }.onFailure { e ->
            view?.setBusy(false)
            // Lookup failures are only recorded as an API error; no message is shown.
            recordEvent(ApiError(e))
        }
    }
    // endregion

}
