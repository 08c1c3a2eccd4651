/*
 * Formats an axis value, read as a count of minutes, into an hours-and-minutes label through the
 * package's shared helpers.
 */
package app.chart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class HourAxisFormatter : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val hours = wholeHours(value)
        val minutes = remainingMinutes(value, hours)
        return formatHoursMinutes(hours, minutes)
    }
}
