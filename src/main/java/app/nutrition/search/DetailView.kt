/*
 * Declares the screen operations a search and detail UI must offer: tab visibility and selection,
 * busy and result states, the barcode scanner, and navigation to item, meal or custom-entry
 * screens. DetailPresenter is given an implementation through bindSearch or bindForEntry.
 */
package app.nutrition.search

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface DetailView : InternalNameProvider {
    fun setTitle(title: String)
    fun setBusy(busy: Boolean)
    fun deselectFavoritesTab()
    fun selectHistoryTab()
    fun showMealsTab()
    fun showSearchTab()
    fun refreshResults()
    fun hideMealsTab()
    fun openBarcodeScanner()
    fun hideAddCustom()
    fun deselectSearchTab()
    fun deselectHistoryTab()
    fun hideSearchTab()
    fun selectSearchTab()
    fun deselectMealsTab()
    fun selectMealsTab()
    fun hideKeyboard()
    fun selectFavoritesTab()
    fun hideNoResults()
    fun hideResults()
    fun showResults()
    fun showAddCustom()
    fun showNoResults(message: String, boldText: String)
    /**
     * Occasion and entryDate are non-null here, matching the arguments that bindForEntry requires.
     */
    fun showMealDetails(mealId: String, occasion: String, entryDate: String)
    fun showDetailsForEntry(itemId: String, occasion: String, entryDate: String)
    fun showAddCustomForEntry(occasion: String, date: String, name: String)
    /**
     * Unlike showAddCustomForEntry, the ids and occasion are nullable, mirroring the optional
     * arguments of bindSearch.
     */
    fun showAddCustomForMeal(mealId: String?, mealPlanId: String?, occasion: String?, name: String)
    /**
     * Only the item id is required; the other fields default to null.
     */
    fun showDetails(
        itemId: String,
        mealId: String? = null,
        mealPlanId: String? = null,
        occasion: String? = null
    )
}
