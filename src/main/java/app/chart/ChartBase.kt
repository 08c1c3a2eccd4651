/*
 * Holds the x-axis logic shared by the chart classes. It maps reading dates to x positions counted
 * from a start date, and it sets the x-axis range and label formatter for each scope. It also
 * keeps running max and min values, which subclasses raise and lower while building entries and
 * then use for their y axes. Subclasses pass axisStart(...) as the start date, so for "day" the x
 * positions count from midnight. They must also pass the same midnight as minDate to
 * configureAxis.
 */
package app.chart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import datetime.DateSpanUtil
import org.threeten.bp.LocalDateTime
import logging.Logger
import org.threeten.bp.format.DateTimeFormatter
import kotlin.math.roundToInt

open class ChartBase(
    private val startDate: LocalDateTime,
    private val scope: String,
    val labels: List<String>?
) {
    /**
     * maxValue starts at 0, so it never drops below 0. minValue starts at Float.MAX_VALUE so that
     * the first reading replaces it. With no readings it stays at Float.MAX_VALUE.
     */
    var maxValue: Float = 0f
    var minValue: Float = Float.MAX_VALUE

    /**
     * GlucoseScatterChart compares these with each reading's shape string to pick a scatter shape.
     */
    val circleShape: String = "circle"
    val squareShape: String = "square"

    private val dayMonthFormat: String = "d MMM"
    private val yearFormat: String = "d MMM yy"

    // X position of a date: hours since the start for the "day" scope, days since the start otherwise.
    open fun toAxisX(statDate: LocalDateTime): Float = when (scope) {
        "day" -> DateSpanUtil.between(startDate, statDate).hours.toFloat()
        "month" -> DateSpanUtil.between(startDate, statDate).days.toFloat()
        "3months" -> DateSpanUtil.between(startDate, statDate).days.toFloat()
        "30days" -> DateSpanUtil.between(startDate, statDate).days.toFloat()
        "year" -> DateSpanUtil.between(startDate, statDate).days.toFloat()
        else -> DateSpanUtil.between(startDate, statDate).days.toFloat()
    }

    private fun formatAxisDate(
        formatter: DateTimeFormatter,
        value: Float,
        axis: AxisBase
    ): String {
        // The axis value is treated as a day offset from startDate, and toLong truncates any
        // fraction. For example, 3.7 becomes the date three days after the start.
        val date = startDate.plusDays(value.toLong())
        return formatter.format(date)
    }

    protected fun configureAxis(axis: XAxis?, minDate: LocalDateTime, maxDate: LocalDateTime) {
        // A null axis leaves the chart untouched. Otherwise the label count falls back to 6 when
        // there are no labels.
        axis ?: return
        axis.position = XAxis.XAxisPosition.BOTTOM
        axis.granularity = 1f
        axis.setAvoidFirstLastClipping(false)
        axis.setDrawGridLines(false)
        axis.setLabelCount(labels?.size ?: 6, false)

        when (scope) {
            "custom" -> {
                // The span counts both end days. About 2.5% of it is added as padding on each
                // side. For example, a 40-day span gives days = 41 and spacing ≈ 1.025, so the
                // axis runs from -1.025 to 42.025.
                val days = DateSpanUtil.between(minDate, maxDate).days + 1
                val spacing = (days * 0.025).toFloat()
                axis.axisMinimum = 0F - spacing
                axis.axisMaximum = days + spacing
                if (days <= 32) {
                    // With null labels, this returns from the whole method. The axis range is
                    // already set, but no formatter is assigned.
                    axis.valueFormatter = ListValueFormatter(labels ?: return)
                } else {
                    axis.setLabelCount(4, false)
                    // Spans under 365 days show day and month. Longer spans also show a two-digit
                    // year.
                    val formatter = if (DateSpanUtil
                            .between(minDate, maxDate)
                            .days < 365
                    ) DateTimeFormatter.ofPattern(dayMonthFormat) else DateTimeFormatter.ofPattern(
                        yearFormat
                    )
                    axis.valueFormatter = IAxisValueFormatter { value, axis ->
                        formatAxisDate(formatter, value, axis)
                    }
                }
            }

            "day" -> {
                // The range -1..24 leaves one slot of margin on each side of hours 0 to 23. A
                // scope not named in this when keeps the library's default formatter.
                axis.axisMinimum = -1F
                axis.axisMaximum = 24f
                axis.valueFormatter = IndexedLabelFormatter(labels ?: return, false)
            }

            "week" -> {
                axis.axisMinimum = -1F
                axis.axisMaximum = 7F
                axis.valueFormatter = IndexedLabelFormatter(labels ?: return)
            }

            "month" -> {
                axis.axisMinimum = -1F
                axis.axisMaximum = 31F
                axis.valueFormatter = ListValueFormatter(labels ?: return)
            }

            "3months" -> {
                axis.axisMinimum = -1F
                // The maximum follows the actual span plus 2, and the -1 minimum leaves room
                // before day 0.
                axis.axisMaximum = DateSpanUtil.between(minDate, maxDate).days.toFloat() + 2f
                axis.valueFormatter = IndexedLabelFormatter(labels ?: return, false)
            }

            "30days" -> {
                axis.axisMinimum = -1F
                axis.axisMaximum = 31F
                axis.valueFormatter = ListValueFormatter(labels ?: return)
            }

            "year" -> {
                // A wider left margin of 20 days is kept for the year view.
                axis.axisMinimum = -20F
                axis.axisMaximum = DateSpanUtil.between(minDate, maxDate).days.toFloat() + 2f
                axis.valueFormatter = IndexedLabelFormatter(labels ?: return, false)
            }
        }
    }

    open class ListValueFormatter(private val values: List<String>) : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // The value is rounded, and only even indexes inside the list get a label. For
            // example, 4.2 becomes 4 and shows values[4], while 3 or 99 show an empty string.
            val intVal = value.roundToInt()
            if (intVal % 2 != 0) return ""
            return when (intVal) {
                in 0..values.lastIndex -> values[intVal]
                else -> ""
            }
        }
    }

    open class IndexedLabelFormatter(
        private val values: List<String>,
        private var skipFirst: Boolean = true
    ) : IAxisValueFormatter {
        /**
         * Caches the axis entry count, so the label map is rebuilt only when the axis entries
         * change.
         */
        private var entryCount: Int = 0
        private val axisMap = HashMap<Float, String>()

        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            if (values.isEmpty()) {
                Logger.warn("XAxisFormatter: Could not find label for value: $value Label size is ${values.size}")
                return ""
            }

            // Rebuild the entry-to-label map whenever the axis entries change.
            if (entryCount != axis.mEntries.size) {
                axisMap.clear()
                entryCount = axis.mEntries.size

                // When skipFirst is set and there are more axis entries than labels, the first
                // entry stays unlabelled. Entries and labels are then paired in order until either
                // runs out. For example, 5 entries and 3 labels with skipFirst give entries 1 to 3
                // the labels 0 to 2.
                var valueIndex = if (skipFirst && entryCount > values.size) 1 else 0
                if (valueIndex < entryCount) {
                    var axisIndex = 0
                    while (true) {
                        if (axisIndex < values.size) {
                            axisMap[axis.mEntries[valueIndex]] = values[axisIndex]
                        } else {
                            Logger.warn("XAxisFormatter: Could not add label for value: $value and valueIndex $axisIndex")
                        }
                        ++axisIndex
                        if (axisIndex >= values.size || axisIndex >= entryCount) break
                        ++valueIndex
                    }
                }
            }
            // The lookup needs the value to equal an axis entry exactly as a float. Any other
            // value gives an empty string.
            return if (axisMap.containsKey(value)) axisMap[value]!! else ""
        }
    }

    companion object {
        /** Midnight of [startDate] for the "day" scope, whose hour labels start at 0; [startDate] otherwise. */
        fun axisStart(startDate: LocalDateTime, scope: String): LocalDateTime =
            if (scope == "day") startDate.withHour(0).withMinute(0) else startDate
    }
}
