/*
 * Builds an MPAndroidChart line chart from a list of readings. The constructor resets the chart's
 * styling, turns the readings into one line data set per color string, then sets the x axis, the
 * value axes, the tap marker and the data, and redraws. Building the sets updates the inherited
 * minValue and maxValue, which configureAxes reads next, so that order must stay. With a null
 * chart the constructor does nothing beyond the ChartBase setup.
 */
package app.chart

import androidx.core.content.ContextCompat
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import app.chart.marker.LineChartMarkerView
import org.threeten.bp.LocalDateTime
import java.util.Collections
import kotlin.math.max

class LineChartPopulator(
    chart: LineChart?,
    private val chartKey: String?,
    private val timeScope: String,
    startDate: LocalDateTime,
    private val rangeEnd: LocalDateTime,
    private val viewData: ChartViewData
) : ChartBase(ChartBase.axisStart(startDate, timeScope), timeScope, viewData.labels) {

    private var context = chart?.context
    private var rangeStart: LocalDateTime = startDate

    init { run {

        if (chart == null)
            return@run

        chart.apply {

            clear()
            setScaleEnabled(false)
            legend.isEnabled = false
            description.isEnabled = false

            axisRight.apply {
                setDrawGridLines(true)
                setDrawLabels(false)
                // These minimums are replaced by configureAxes once the reading range is known.
                axisMinimum = 0.1f
            }
            axisLeft.apply {
                setDrawGridLines(true)
                axisMinimum = 0.1f
            }
        }

        // For the day scope the x range given to configureAxis starts at midnight, e.g. a start of
        // 14:35 becomes 00:00; ChartBase already got its own start from axisStart.
        if (timeScope == "day") {
            // start of the day: hour 0, minute 0
            rangeStart = rangeStart.withHour(0).withMinute(0)
        }

        val lineData = LineData()
        addReadingSets(lineData, viewData.readings)

        chart.apply {
            isHighlightPerTapEnabled = true
            marker =
                LineChartMarkerView(context, R.layout.chart_marker, chartKey, timeScope, viewData.mappings, this)

            configureAxis(chart.xAxis, rangeStart, rangeEnd)
            configureAxes(chart, minValue, maxValue)

            data = lineData

            invalidate()
        }


    }
    }

    /**
     * Groups readings by color string, null included, so each distinct color yields one
     * LineDataSet, in HashMap order. A missing value is plotted as 0 and still counts toward
     * minValue and maxValue. Each entry's x comes from toAxisX on the parsed time, and the reading
     * is kept as the entry's data.
     */
    private fun addReadingSets(data: LineData, readings: List<ChartReading>) {

        val hmCurve = HashMap<String?, ArrayList<ChartReading>>()
        for (reading in readings) {
            val key = reading.color
            var groupList = hmCurve[key]
            if (groupList == null) {
                groupList = ArrayList()
                hmCurve[key] = groupList
            }
            groupList.add(reading)
        }
        for (key in hmCurve.keys) {
            val list = hmCurve[key]
            val values: MutableList<Entry> = ArrayList()
            // Grouping by color makes this the group's shared color, or null for the group without
            // one.
            var color: String? = null
            for (item in list!!) {
                val v = item.value ?: 0.0
                color = item.color
                if (v > maxValue) {
                    maxValue = v.toFloat()
                }
                if (v < minValue) {
                    minValue = v.toFloat()
                }

                val axisX = toAxisX(
                    DateTimeHelper.parseServerDateTime(
                        item.time
                    )
                )

                val entry = Entry(axisX, v.toFloat(), item)
                values.add(entry)
            }
            if (values.isEmpty()) continue

            // MPAndroidChart needs line entries sorted by x, and readings can arrive in any time
            // order.
            Collections.sort(values, EntryXComparator())

            // create a dataset
            val valueSet = LineDataSet(values, "")
            if (color != null) {
                val col = parseColorOrDefault(color)
                valueSet.apply {
                    setColor(col)
                    highLightColor = col
                    setCircleColorHole(col)
                    fillColor = col
                    setColor(col)
                    setCircleColor(col)
                }
            } else {
                // With no context the library's default colors remain. The later setColor call
                // wins, so the line is chart_blue while the circles use weight_chart_point.
                context?.let {
                    valueSet.apply {
                        setCircleColorHole(ContextCompat.getColor(it, R.color.weight_chart_point))
                        fillColor = ContextCompat.getColor(it, R.color.weight_chart_point)
                        setColor(ContextCompat.getColor(it, R.color.weight_chart_point))
                        setCircleColor(ContextCompat.getColor(it, R.color.weight_chart_point))
                        setColor(ContextCompat.getColor(it, R.color.chart_blue))
                        highLightColor = ContextCompat.getColor(it, R.color.chart_blue)
                    }
                }
            }
            valueSet.apply {
                circleHoleRadius = 20.0f
                setDrawCircleHole(true)
                setDrawValues(false)
            }
            data.addDataSet(valueSet)
        }
    }

    /**
     * Pads the reading range by 5 each way and floors the minimum at 0: readings 60 to 80 give 55
     * to 85, readings 2 to 10 give 0 to 15. With mappings, the left axis forces one evenly spaced
     * label per mapping.
     */
    private fun configureAxes(chart: LineChart, minVal: Float, maxVal: Float) {
        val axisRight = chart.axisRight

        val minValue = minVal - 5
        val maxValue = maxVal + 5
        axisRight.apply {
            axisMinimum = max(0f, minValue)
            axisMaximum = maxValue
        }

        val valueMapping = viewData.mappings
        if (valueMapping != null) {
            chart.axisLeft.apply {
                axisMinimum = max(0f, minValue)
                axisMaximum = maxValue
                valueFormatter = ScatterChartPopulator.ChartLabelFormatter(valueMapping)
                setLabelCount(valueMapping.size, true)
            }
        } else {
            chart.axisLeft.apply {
                axisMinimum = max(0f, minValue)
                axisMaximum = maxValue
            }
        }

    }
}
