/*
 * Declares the chart screen's view, on top of InternalNameProvider, ErrorHandler and
 * LoadingIndicator. It receives a reading with its ChartReading, selectable data sets with a
 * default key, a title, and toggles for the list and empty states.
 */
package chart.history

import app.common.data.SelectOption
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface ChartView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showReading(reading: String, chart: ChartReading)
    fun showDataSets(dataSets: List<SelectOption<String>>, defaultDataSetKey: String)
    fun setTitle(title: String)
    fun hideNoReadings()
    fun showEmpty()
    fun showReadingList()
    fun hideReadingList()
    fun showNoReadings()
    fun showMessage(message: String)
}
