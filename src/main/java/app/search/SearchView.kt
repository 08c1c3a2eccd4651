package app.search

import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * Every search view must also satisfy InternalNameProvider.
 */
interface SearchView : InternalNameProvider {
    fun showSearchHint()
    fun hideResults()
    fun showEmptyState()
    fun showQuery(query: String)
    fun hideClearButton()
    fun showCount(size: Int)
    fun showSuggestion(query: String)

    fun showClearButton()
    fun hideSearchHint()

    fun hideLoading()
    fun showLoading()
}
