/*
 * Scatter chart marker: ChartMarkerView with the given ScatterChart bound as chartView, so the
 * library can keep the marker inside that chart's bounds.
 */
package app.chart.marker

import android.content.Context
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.github.mikephil.charting.charts.ScatterChart

class ScatterChartMarkerView(
    context: Context,
    layoutResource: Int,
    chartType: String?,
    scope: String,
    chartValueMappings: List<ChartValueMapping>?,
    scatterChart: ScatterChart) : ChartMarkerView(context, layoutResource, chartType, scope, chartValueMappings) {
    init {
        chartView = scatterChart
    }
}
