package app.dorreza.details

import app.common.data.SelectOption
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

/**
 * Driven by ChartDetailsPresenterContract, which receives this view in attach. Each method pushes one
 * piece of screen state or opens one dialog or screen.
 */
interface ChartDetailsView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showAddAction()
    fun hideAddAction()
    fun setTitle(title: String)
    fun setHistoryButtonText(historyButtonText: String)
    fun setDate(label: String)
    /**
     * The value should be among the options' values so it can be shown as selected.
     */
    fun setScopeOptions(options: List<SelectOption<String>>, value: String)
    fun showCharts(chartType: String, scope: String, details: List<ChartDetails>, meta: ChartReadingsMeta)
    fun openHistory(chartType: String, scope: String, start: String)
    fun showInfoDialog(currentValue: Double?)
    fun showChartTypeDialog(chartType: String)
    fun showDataSourceDialog(chartName: String, options: List<SelectOption<String>>, source: String)
}
