/*
 * Makes the scatter chart start drawing its markers once a value is first tapped.
 */
package app.chart

import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class ScatterHighlightListener(private val chart: ScatterChart) : OnChartValueSelectedListener {
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        chart.setDrawMarkers(true)
    }

    /**
     * Clearing the selection leaves markers enabled.
     */
    override fun onNothingSelected() {
    }
}
