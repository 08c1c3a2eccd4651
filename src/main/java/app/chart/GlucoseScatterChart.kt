/*
 * Draws glucose readings as scatter points. The constructor calls createDataSet once per
 * ReadingCategory. Each call filters all readings into that band, splits them by colour, and
 * updates maxValue and minValue from the readings it keeps. After the six passes, setAxisRange
 * pads the y axes 50 around those extremes, and the combined data is attached. Markers stay hidden
 * until a value is tapped, when ScatterHighlightListener turns them on.
 */
package app.chart

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.chart.marker.BloodGlucoseMarkerView
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator
import org.threeten.bp.LocalDateTime
import java.util.Collections
import kotlin.math.max

/**
 * Plots glucose readings in six bands (low, high or in range, each split by fasting context), with
 * one set per reading colour in each band.
 */
class GlucoseScatterChart(
    chart: ScatterChart?, private var startDate: LocalDateTime,
    private val endDate: LocalDateTime, private val chartViewData: ChartViewData,
    private val scope: String, private val context: Context
) : ChartBase(ChartBase.axisStart(startDate, scope), scope, chartViewData.labels) {
    /**
     * This point size is applied to every scatter set.
     */
    private val shapeSize: Float = 17f

    /**
     * Values below 70 count as low. Values from 70 to 179 inclusive are in range, and values above
     * 179 are high. For example, 179 is in range and 180 is high.
     */
    private val lowThreshold: Int = 70

    private val highThreshold: Int = 179

    /**
     * Only an exact match counts as fasting. Any other context, including null, is treated as
     * non-fasting.
     */
    private val fastingContext: String = "FASTING"

    init {
        chart?.apply {
            clear()
            // Markers stay off until the listener turns them on at the first selection.
            // onNothingSelected does nothing, so they are not turned off again.
            setDrawMarkers(false)
            setOnChartValueSelectedListener(ScatterHighlightListener(this))
            setScaleEnabled(false)
            description.isEnabled = false
            setBackgroundColor(Color.WHITE)
            legend.isEnabled = false
            if (scope == "day") {
                // This changes the minDate passed to configureAxis. toAxisX uses the same
                // midnight start, passed to the base class.
                startDate = startDate.withHour(0).withMinute(0)
            }
            // The six bands do not overlap, so each reading lands in at most one set. The order of
            // the passes decides the order of the sets.
            val dataSet = ScatterData()
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.LOW_VALUES
                )
            )
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.HIGH_VALUES
                )
            )
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.IN_RANGE
                )
            )
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.LOW_FASTING
                )
            )
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.HIGH_FASTING
                )
            )
            dataSet.dataSets.addAll(
                createDataSet(
                    chartViewData.readings,
                    ReadingCategory.IN_RANGE_FASTING
                )
            )
            setHighlightPerTapEnabled(true)
            marker = context.let {
                BloodGlucoseMarkerView(
                    it, R.layout.blood_glucose_marker,
                    scope
                )
            }
            // startDate here is midnight for "day", matching the start the base class uses for
            // toAxisX.
            configureAxis(xAxis, startDate, endDate)
            // This must run after all createDataSet calls, because they fill minValue and
            // maxValue.
            setAxisRange(this, minValue, maxValue)
            data = dataSet
            invalidate()
        }
    }

    private fun createDataSet(
        readings: List<ChartReading>, category: ReadingCategory
    ): List<IScatterDataSet> {
        // Readings are grouped by color, and a null color forms its own group. Each group that
        // has matching readings gives one set.
        val groupedReadings = HashMap<String?, ArrayList<ChartReading>>()
        for (reading in readings) {
            groupedReadings.getOrPut(reading.color) { ArrayList() }.add(reading)
        }
        val dataSets = ArrayList<IScatterDataSet>()
        for (color in groupedReadings.keys) {
            val group = groupedReadings[color] as List<ChartReading>
            val values = ArrayList<Entry>()
            var chartColor: String? = null
            var shape: String? = null
            for (reading in group) {
                // A missing value is treated as 0. In the low and in-range comparisons it counts
                // as below 70.
                val value = reading.value ?: 0.0

                val filtered = when (category) {
                    ReadingCategory.LOW_FASTING -> value < lowThreshold && reading.context == fastingContext
                    ReadingCategory.HIGH_FASTING -> value > highThreshold && reading.context == fastingContext
                    ReadingCategory.IN_RANGE -> value >= lowThreshold && value <= highThreshold && reading.context != fastingContext
                    ReadingCategory.LOW_VALUES -> value < lowThreshold && reading.context != fastingContext
                    ReadingCategory.HIGH_VALUES -> value > highThreshold && reading.context != fastingContext
                    ReadingCategory.IN_RANGE_FASTING -> value >= lowThreshold && value <= highThreshold && reading.context == fastingContext
                }
                if (filtered) {
                    // The colour and shape come from the last matching reading. The colour equals
                    // the group key, but the shape can differ between readings, and the last one
                    // wins.
                    chartColor = reading.color
                    shape = reading.shape
                    if (value > maxValue) maxValue = value.toFloat()
                    if (value < minValue) minValue = value.toFloat()
                    val entryDate = DateTimeHelper.parseServerDateTime(reading.time)
                    val axisX = toAxisX(entryDate)
                    val entry = Entry(axisX, value.toFloat(), reading)
                    values.add(entry)
                }
            }
            if (values.isNotEmpty()) {
                Collections.sort(values, EntryXComparator())
                val dataSet = ScatterDataSet(values, "")
                chartColor?.let {
                    dataSet.color = parseColorOrDefault(it)
                    dataSet.scatterShapeHoleColor = parseColorOrDefault(it)
                } ?: run {
                    // A group with no colour is drawn in gray.
                    dataSet.scatterShapeHoleColor = ContextCompat.getColor(context, R.color.gray)
                    dataSet.color = ContextCompat.getColor(context, R.color.gray)
                }
                // Only "square" gives a square. "circle", null and any other shape give a circle.
                if (shape == circleShape) {
                    dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
                } else if (shape == squareShape) {
                    dataSet.setScatterShape(ScatterChart.ScatterShape.SQUARE)
                } else {
                    dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
                }
                dataSet.scatterShapeSize = shapeSize
                dataSet.setDrawValues(false)
                dataSets.add(dataSet)
            }
        }
        return dataSets
    }

    private fun setAxisRange(
        scatterChart: ScatterChart,
        minRange: Float, maxRange: Float
    ) {
        scatterChart.getAxisRight().apply {
            setDrawGridLines(true)
            setDrawLabels(false)
            // Both axes get 50 units of margin, and the minimum is clamped at 0. For example, a
            // min of 60 and a max of 250 give 10 to 300, while a min of 30 gives a floor of 0.
            axisMinimum = max(0f, minRange - 50)
            axisMaximum = maxRange + 50
        }
        scatterChart.getAxisLeft().apply {
            setDrawGridLines(true)
            axisMinimum = max(0f, minRange - 50)
            axisMaximum = maxRange + 50
        }
    }

    class ScatterHighlightListener(private val chart: ScatterChart) :
        OnChartValueSelectedListener {
        override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
            // Enables marker drawing once a point is selected, so the marker set in the
            // constructor becomes visible.
            chart.setDrawMarkers(true)
        }

        override fun onNothingSelected() {}
    }
}
