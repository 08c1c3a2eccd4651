package app.search

interface SearchContract {
    fun onSearchFocused()
    fun onViewResumed()
    /**
     * searchFocused decides whether the view starts with loading shown or hidden.
     */
    fun attach(view: SearchView, searchFocused: Boolean)
    fun onViewPaused()
    fun onClearClicked()
    fun onQueryChanged(query: String)
    fun onResultSelected(resultSize: Int, isSuggest: Boolean)
}
