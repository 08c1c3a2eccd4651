/*
 * Turns a y value into a label by matching it exactly, as a float, against each mapping's value.
 * The first match wins, and no match gives an empty string.
 */
package app.chart

import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class MappingLabelFormatter(private val mappings: List<ChartValueMapping>) :
    IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return mappings.firstOrNull { it.value.toFloat() == value }?.label ?: ""
    }
}
