/*
 * Defines the callbacks a presenter uses to drive a chart view: one method per chart style, each
 * taking a scope, a begin and end time window and ChartViewData, plus methods for a legend or a
 * no-data message. ChartView implements each chart method by showing one chart widget and hiding
 * the others, so the last display call decides what is visible. InternalNameProvider supplies
 * internalName.
 */
package app.chart2

import com.melmenex.myhealth.models.showboat.ChartLegendItem
import com.melmenex.myhealth.ui.base.InternalNameProvider
import app.chart.ChartViewData
import org.threeten.bp.LocalDateTime

interface ChartView2 : InternalNameProvider {
    fun showLineChartData(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    )

    /**
     * This is the only chart method here without a chartType parameter.
     */
    fun showScatterChartData(
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    )

    fun showBarChartData(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    )

    fun showLegend(chartLegendItems: List<ChartLegendItem>)
    /**
     * In ChartView this also hides the legend, which the chart methods leave unchanged.
     */
    fun showNoData(noDataText: String)

    fun showLineChartWithContext(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    )

    fun showScatterChartWithContext(chartType: String,
                                    scope: String,
                                    begin: LocalDateTime,
                                    end: LocalDateTime,
                                    data: ChartViewData)

    fun showScatterChartSimple(
        chartType: String,
        scope: String,
        begin: LocalDateTime,
        end: LocalDateTime,
        data: ChartViewData
    )
}
