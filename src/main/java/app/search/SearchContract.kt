package app.search

interface SearchContract {
    fun onScanUpcClicked()
    fun onLoadingStarted()
    /**
     * scanUpcEnabled decides whether the view starts with the scan UPC button shown or hidden.
     */
    fun attach(view: SearchView, scanUpcEnabled: Boolean)
    fun onLoadingFinished()
    fun onClearClicked()
    fun onQueryChanged(query: String)
    fun onImeAction(actionId: Int, isSearchAction: Boolean)
}
