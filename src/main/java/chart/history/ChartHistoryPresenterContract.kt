/*
 * Declares the chart history presenter, which supplies ItemBinder<ChartItem> rows through
 * ItemPresenter and adds loading, day-range selection, chart display and error calls.
 */
package chart.history

import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter

interface ChartHistoryPresenterContract : ItemPresenter<ItemBinder<ChartItem>> {
    fun refresh()
    fun reload()
    fun loadHistory()
    fun setRange(range: Int)
    fun showChart(view: ChartView, chartType: String, scope: String, start: String)
    fun detach()
    fun isRangeEnabled(days: Int): Boolean
    fun showRange(rangeInDays: Int)
    fun showError(errorMessage: String)
}
