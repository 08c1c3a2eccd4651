package app.search

interface SearchContract {
    fun onScanUpcClicked()
    fun onLoadingStarted()
    /**
     * searchFocused decides whether the view starts with loading shown or hidden.
     */
    fun attach(view: SearchView, searchFocused: Boolean)
    fun onLoadingFinished()
    fun onClearClicked()
    fun onQueryChanged(query: String)
    fun onImeAction(actionId: Int, isSearchAction: Boolean)
}
