package app.chart2

import com.melmenex.myhealth.models.showboat.ChartLegendItem
import com.melmenex.myhealth.ui.base.InternalNameProvider
import app.chart.ChartViewData
import zf.e_2

/**
 * Each chart method makes one chart the only visible chart and hides the no-data text; showNoData
 * hides every chart and the legend.
 */
interface ChartView2 : InternalNameProvider {
    fun showLineChartData(
        chartType: String,
        scope: String,
        begin: e_2,
        end: e_2,
        data: ChartViewData
    )

    /**
     * Unlike the other chart methods, this takes no chartType.
     */
    fun showScatterChartData(
        scope: String,
        begin: e_2,
        end: e_2,
        data: ChartViewData
    )

    fun showBarChartData(
        chartType: String,
        scope: String,
        begin: e_2,
        end: e_2,
        data: ChartViewData
    )

    fun showLegend(chartLegendItems: List<ChartLegendItem>)
    fun showNoData(noDataText: String)

    fun showLineChartWithContext(
        chartType: String,
        scope: String,
        begin: e_2,
        end: e_2,
        data: ChartViewData
    )

    fun showScatterChartWithContext(chartType: String,
                                    scope: String,
                                    begin: e_2,
                                    end: e_2,
                                    data: ChartViewData)

    fun showScatterChartSimple(
        chartType: String,
        scope: String,
        begin: e_2,
        end: e_2,
        data: ChartViewData
    )
}
