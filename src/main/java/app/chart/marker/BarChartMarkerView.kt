/*
 * Bar chart marker: ChartMarkerView with the given BarChart bound as chartView, so the library can
 * keep the marker inside that chart's bounds.
 */
package app.chart.marker

import android.content.Context
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.github.mikephil.charting.charts.BarChart

class BarChartMarkerView(
    context: Context,
    layoutResource: Int,
    chartType: String?,
    scope: String,
    chartValueMappings: List<ChartValueMapping>?,
    barChart: BarChart
) : ChartMarkerView(context, layoutResource, chartType, scope, chartValueMappings) {
    init {
        chartView = barChart
    }
}
