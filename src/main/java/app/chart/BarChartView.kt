/*
 * Draws readings as a bar chart on an MPAndroidChart BarChart. The constructor resets and styles
 * the chart, then builds one bar set per reading colour with populateBars. It sets the x axis
 * through ChartBase.configureAxis and the y axes through setAxisRange. populateBars must run
 * before setAxisRange, because it raises the maxValue that setAxisRange reads. When chart is null,
 * none of this runs and the object holds no data.
 */
package app.chart

import android.content.Context
import androidx.core.content.ContextCompat
import app.chart.marker.BarChartMarkerView
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.EntryXComparator
import org.threeten.bp.LocalDateTime
import java.util.Collections

class BarChartView(
    chart: BarChart?, private val chartType: String?,
    private val scope: String, private var startDate: LocalDateTime,
    private val endDate: LocalDateTime, private val chartViewData: ChartViewData
) : ChartBase(ChartBase.axisStart(startDate, scope), scope, chartViewData.labels) {
    /**
     * This is null when chart is null, and then sets without a colour get no default colour.
     */
    private val context: Context? = chart?.context
    init {
        chart?.apply {
            clear()
            setScaleEnabled(false)
            setFitBars(true)
            legend.isEnabled = false
            description.isEnabled = false
            getAxisRight().apply {
                setDrawGridLines(true)
                setDrawLabels(false)
                // setAxisRange later sets both y minimums to 0, so these 0.1 values hold only
                // until then.
                axisMinimum = 0.1f
            }
            getAxisLeft().apply {
                setDrawGridLines(true)
                axisMinimum = 0.1f
            }
            if (scope == "day") {
                // This changes the minDate passed to configureAxis. toAxisX uses the same
                // midnight start, passed to the base class.
                startDate = startDate.withHour(0).withMinute(0)
            }
            val data = BarData()
            // This must come before setAxisRange, because it fills maxValue from the readings.
            populateBars(data, chartViewData.readings)
            setHighlightPerTapEnabled(true)
            // The marker receives this chart, the optional mappings and chartType, so tap details
            // can be shown for the highlighted bar.
            marker = BarChartMarkerView(context, R.layout.chart_marker,
                    chartType, scope, chartViewData.mappings, this)
            configureAxis(xAxis, startDate, endDate)
            // With no readings, maxValue stays 0, so most y axes span 0 to 5.
            setAxisRange(this, maxValue)
            setData(data)
            invalidate()
        }

    }

    private fun populateBars(data: BarData, readings: List<ChartReading>) {
        // Readings are grouped by colour, and a null colour forms its own group. HashMap key order
        // is unspecified, so the order of the bar sets is not fixed.
        val groupedReadings = HashMap<String?, ArrayList<ChartReading>>()
        for (reading in readings) {
            groupedReadings.getOrPut(reading.color) { ArrayList() }.add(reading)
        }
        for (color in groupedReadings.keys) {
            val group = groupedReadings[color] as List<ChartReading>
            val values = ArrayList<BarEntry>()
            var chartColor: String? = null
            for (reading in group) {
                // A reading with no value is drawn as a bar of height 0.
                val value = reading.value ?: 0.0
                chartColor = reading.color
                if (value > maxValue) maxValue = value.toFloat()
                if (value < minValue) minValue = value.toFloat()
                val entryDate = DateTimeHelper.parseServerDateTime(reading.time)
                // The x position is counted from the start date given to the base class. That is
                // midnight for the "day" scope, so x is in hours there and in days otherwise.
                val axisX = toAxisX(entryDate)
                val entry = BarEntry(axisX, value.toFloat(), reading)
                values.add(entry)
            }
            if (values.isNotEmpty()) {
                // MPAndroidChart expects each set's entries to be sorted by x when it looks up and
                // draws them.
                Collections.sort(values, EntryXComparator())
                val dataSet = BarDataSet(values, "")
                // chartColor is the last reading's colour, which equals the group key. A null key
                // falls back to chart_blue, but only when a context is available.
                chartColor?.let {
                    dataSet.color = parseColorOrDefault(it)
                    dataSet.highLightColor = parseColorOrDefault(it)
                } ?: run {
                    context?.let {
                        dataSet.color = ContextCompat.getColor(it, R.color.chart_blue)
                        dataSet.highLightColor = ContextCompat.getColor(it, R.color.chart_blue)
                    }
                }
                dataSet.setDrawValues(false)
                data.addDataSet(dataSet)
            }
        }
    }

    /**
     * The right axis always spans 0 to max plus 5. The left axis follows the same span with a
     * mapping label formatter when mappings exist. For "SleepAnalysis" it has no headroom and uses
     * HourAxisFormatter. For example, a max of 42 gives 0 to 47, or 0 to 42 for sleep.
     */
    private fun setAxisRange(scatterChart: BarChart, upperRange: Float) {
        scatterChart.getAxisRight().apply {
            axisMinimum = 0f
            axisMaximum = upperRange + 5
        }

        if (chartViewData.mappings != null) {
            scatterChart.getAxisLeft().apply {
                axisMinimum = 0f
                axisMaximum = upperRange + 5
                valueFormatter = ScatterChartPopulator.ChartLabelFormatter(chartViewData.mappings)

            }
        } else
            if (chartType == "SleepAnalysis") {
                scatterChart.getAxisLeft().apply {
                    axisMinimum = 0f
                    axisMaximum = upperRange
                    valueFormatter = HourAxisFormatter()
                }
            } else {
                scatterChart.getAxisLeft().apply {
                    axisMinimum = 0f
                    axisMaximum = upperRange + 5
                }
            }

    }
}
