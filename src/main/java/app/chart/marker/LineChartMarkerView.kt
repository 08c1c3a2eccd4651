/*
 * Line chart marker: ChartMarkerView with the given LineChart bound as chartView, so the library
 * can keep the marker inside that chart's bounds.
 */
package app.chart.marker

import android.content.Context
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.github.mikephil.charting.charts.LineChart

class LineChartMarkerView(
    context: Context,
    layoutResource: Int,
    chartType: String?,
    scope: String,
    chartValueMappings: List<ChartValueMapping>?,
    lineChart: LineChart) : ChartMarkerView(context, layoutResource, chartType, scope, chartValueMappings) {
    init {
        chartView = lineChart
    }
}
