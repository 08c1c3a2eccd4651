package app.dorreza.details

interface ChartDetailsPresenterContract {

    /**
     * The fragment calls attach in onResume and detach in onPause, passing its chartType.
     */
    fun attach(view: ChartDetailsView, chartType: String)
    fun detach()

    fun onAddClicked()
    fun onScopeSelected(scope: String)
    fun onPreviousDateClicked()
    fun onNextDateClicked()
    fun onHistoryClicked()
    fun onInfoRequested()
    fun onProgressSelected(progress: String?)
    fun onChartTypeDialogDismissed()
    fun onChangeSourceClicked()
    fun onDataSourceSelected(value: String)
}
