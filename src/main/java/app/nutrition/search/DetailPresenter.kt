package app.nutrition.search

import events.AnalyticsEvent
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter

interface DetailPresenter : ItemClickPresenter<ItemBinder<AnalyticsEvent>> {
    /**
     * Only the view is required; mealId, mealPlanId and occasion default to null, so callers may
     * pass any subset.
     */
    fun bindSearch(
        view: DetailView,
        mealId: String? = null,
        mealPlanId: String? = null,
        occasion: String? = null,
        title: String = ""
    )

    fun detach()
    fun onMealsTabClicked()
    fun onAddCustomClicked()
    fun onSearchTabClicked()
    fun onSearch()
    fun onBarcodeScanned(upc: String)
    fun onFavoriteItemClicked(itemId: String)
    fun onMealItemClicked(mealId: String)
    fun onHistoryItemClicked(itemId: String)
    fun onHistoryTabClicked()
    fun onBarcodeScanCanceled()
    fun onQueryChanged(query: String)
    /**
     * Unlike bindSearch, every argument here is non-null: the screen adds to an occasion's log.
     */
    fun bindForEntry(view: DetailView, occasion: String, entryDate: String, title: String)
    fun onFavoritesTabClicked()
    fun onScanUpcClicked()
}
