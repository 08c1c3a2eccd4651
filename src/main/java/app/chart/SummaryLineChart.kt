/*
 * Sets up a LineChart that shows summary statistics by building three kinds of data set for each
 * color group of readings: a mean line with circles, a filled max line and a min line with white
 * fill. All the work runs once in init, in a fixed order. The max and min builders update the
 * inherited minValue and maxValue while they run, and configureLeftAxis then reads those values to
 * size the left axis. The context captured at the start of init lets the builders resolve color
 * resources. A custom renderer draws the axis lines again after the data so that the fills don't
 * hide them.
 */
package app.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.chart.marker.StatisticsMarkerView
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.EntryXComparator
import org.threeten.bp.LocalDateTime
import java.util.Collections

/**
 * With a null chart nothing is configured. The superclass receives the axis start for startDate
 * and scope, together with the view labels.
 */
class SummaryLineChart(
    private val chart: LineChart?,
    private val metricKey: String?,
    private val scope: String,
    private var startDate: LocalDateTime,
    private val endDate: LocalDateTime,
    private val chartViewData: ChartViewData
) : ChartBase(ChartBase.axisStart(startDate, scope), scope, chartViewData.labels) {
    /**
     * Taken from the chart before any data set is built; the builders read it to look up color
     * resources.
     */
    private var context: Context? = null

    /**
     * The fill baseline is read at draw time, so it follows whatever axisMinimum configureLeftAxis
     * last set.
     */
    class MinFillFormatter(private val lineChart: LineChart) : DefaultFillFormatter() {
        override fun getFillLinePosition(
            dataSet: ILineDataSet,
            dataProvider: LineDataProvider
        ): Float = lineChart.axisLeft.axisMinimum
    }

    /**
     * Uses the same baseline as MinFillFormatter: each max line is filled down to the left axis
     * minimum.
     */
    class MaxFillFormatter(private val lineChart: LineChart) : DefaultFillFormatter() {
        override fun getFillLinePosition(
            dataSet: ILineDataSet,
            dataProvider: LineDataProvider
        ): Float = lineChart.axisLeft.axisMinimum
    }

    init {
        chart?.let {
            context = it.context
            // Removes any earlier data, so that reusing the same chart view doesn't keep old sets.
            it.clear()
            it.setScaleEnabled(false)
            it.legend.isEnabled = false
            it.description.isEnabled = false
            it.setBackgroundColor(Color.WHITE)
            it.setDrawGridBackground(false)

            it.axisRight.apply {
                setDrawGridLines(false)
                setDrawLabels(false)
                // The right axis is hidden completely later, in configureLeftAxis.
                axisMinimum = 0.1f
            }

            it.axisLeft.apply {
                setDrawGridLines(false)
                // Provisional value only; configureLeftAxis replaces it once the extremes are
                // known.
                axisMinimum = 0.1f
            }

            // Reassigned before configureAxis uses it. The superclass constructor got the same
            // midnight start.
            if (scope == "day") {
                startDate = startDate.withHour(0).withMinute(0)
            }
            // Sets are added in the order mean, max, min and drawn in that order, so each min
            // set's white fill is painted over the max fills.
            val data = LineData()
            data.dataSets.addAll(createMeanDataSet(chartViewData.readings))
            // The max and min builders must run before configureLeftAxis, because they are what
            // move maxValue and minValue.
            data.dataSets.addAll(createMaxDataSet(chartViewData.readings, it))
            data.dataSets.addAll(createMinDataSet(chartViewData.readings, it))

            data.setDrawValues(false)

            it.setHighlightPerTapEnabled(true)
            it.marker =
                StatisticsMarkerView(
                    it.context,
                    R.layout.summary_chart_marker,
                    metricKey,
                    scope,
                    chartViewData.mappings,
                    it
                )
            // Gets startDate after the day-scope reset above.
            configureAxis(it.xAxis, startDate, endDate)
            configureLeftAxis(it, minValue, maxValue)
            it.data = data
            it.renderer =
                object : LineChartRenderer(it, it.animator, it.viewPortHandler) {
                    // The axis lines are drawn again after the data, on top of the max and white
                    // min fills.
                    override fun drawData(canvas: Canvas) {
                        super.drawData(canvas)

                        // Here chart is the same non-null instance as it.
                        chart!!.rendererXAxis.renderAxisLine(canvas)
                        chart.rendererLeftYAxis.renderAxisLine(canvas)
                    }
                }
            // Requests a redraw with the new data, axes and renderer.
            it.invalidate()
        }
    }

    /**
     * Builds one filled line of max values for each color group. A missing max counts as 0.0, and
     * each value above maxValue raises it. For example, readings with colors red, red and none
     * give two sets.
     */
    private fun createMaxDataSet(
        readings: List<ChartReading>,
        chart: LineChart
    ): List<ILineDataSet> {
        // Groups readings by color; readings with no color form their own group.
        val typeMap = HashMap<String?, ArrayList<ChartReading>>()

        readings.forEach {
            var reading = typeMap[it.color]
            if (reading == null) {
                reading = arrayListOf()
                typeMap[it.color] = reading
            }
            reading.add(it)
        }

        val dataSets = ArrayList<ILineDataSet>()
        // HashMap iteration doesn't follow insertion order, so the sets of different groups come
        // out in no fixed order.
        typeMap.keys.forEach { t ->
            val data = typeMap[t] as List<ChartReading>
            val entries = arrayListOf<Entry>()
            data.forEach {
                val value = it.max ?: 0.0
                if (value > maxValue) {
                    maxValue = value.toFloat()
                }
                val measureTime = DateTimeHelper.parseServerDateTime(it.time)
                val actualTime = toAxisX(measureTime)
                // The reading is kept as the entry's data object, which the marker can reach
                // through the highlighted Entry.
                entries.add(Entry(actualTime, value.toFloat(), it))
            }

            // Acts as a guard only: each group is created together with its first reading, so none
            // is empty.
            if (entries.isEmpty()) return@forEach

            // Line sets are drawn and searched by ascending x, and readings may arrive in any time
            // order.
            Collections.sort(entries, EntryXComparator())
            // One set for each color group.
            val dataSet =
                LineDataSet(
                    entries,
                    ""
                )
            dataSets += dataSet.also {
                it.setDrawFilled(true)
                context?.also { c ->
                    it.color = ContextCompat.getColor(c, R.color.weight_chart_point)
                    it.fillColor = ContextCompat.getColor(c, R.color.weight_chart_point)
                }
                // Partly see-through, out of 255.
                it.fillAlpha = 160
                it.setDrawCircles(false)
                it.fillFormatter = MaxFillFormatter(chart)
            }
        }

        return dataSets
    }

    /**
     * Builds one circled line of mean values for each color group. A missing mean is plotted as
     * 0.0, and these values never change minValue or maxValue.
     */
    private fun createMeanDataSet(
        readings: List<ChartReading>
    ): List<ILineDataSet> {
        val typeMap = HashMap<String?, ArrayList<ChartReading>>()

        readings.forEach { reading ->
            var readingMap = typeMap[reading.color]
            if (readingMap == null) {
                readingMap = arrayListOf()
                typeMap[reading.color] = readingMap
            }
            readingMap.add(reading)
        }

        val dataSets = ArrayList<ILineDataSet>()
        typeMap.keys.forEach { t ->
            val data = typeMap[t] as List<ChartReading>
            val entries = arrayListOf<Entry>()
            // Holds the last reading's color, which is equal to the group key.
            var color: String? = null
            data.forEach {
                val value = it.mean ?: 0.0
                color = it.color
                val measureTime = DateTimeHelper.parseServerDateTime(it.time)
                val actualTime = toAxisX(measureTime)
                entries.add(Entry(actualTime, value.toFloat(), it))
            }

            if (entries.isEmpty()) return@forEach

            Collections.sort(entries, EntryXComparator())
            val dataSet =
                LineDataSet(
                    entries,
                    ""
                )

            // color is the group key here, so it is null only for the readings with no color.
            dataSets += dataSet.also {
                if (color != null) {
                    // The parsed group color is used for the line, highlight, circles and circle
                    // hole.
                    val parsedColor = parseColorOrDefault(color!!)
                    it.color = parsedColor
                    it.highLightColor = parsedColor
                    it.setCircleColorHole(parsedColor)
                    it.fillColor = parsedColor
                    it.color = parsedColor
                    it.setCircleColor(parsedColor)
                } else {
                    // Readings with no color use resource colors. The line ends up chart_blue,
                    // because that assignment comes after the weight_chart_point one.
                    context?.also { c ->
                        it.setCircleColorHole(ContextCompat.getColor(c, R.color.weight_chart_point))
                        it.fillColor = ContextCompat.getColor(c, R.color.weight_chart_point)
                        it.color = ContextCompat.getColor(c, R.color.weight_chart_point)
                        it.setCircleColor(ContextCompat.getColor(c, R.color.weight_chart_point))
                        it.color = ContextCompat.getColor(c, R.color.chart_blue)
                        it.highLightColor = ContextCompat.getColor(c, R.color.chart_blue)
                    }
                }
                // Works together with setDrawCircleHole, so each point is drawn as a ring in the
                // circle hole color.
                it.circleHoleRadius = 20f
                it.setDrawCircleHole(true)
            }
        }

        return dataSets
    }

    /**
     * Builds one min line for each color group. Its near-opaque white fill reaches down to the
     * axis minimum and hides the max fill below the min, so the colored band shows only between
     * min and max.
     */
    private fun createMinDataSet(
        readings: List<ChartReading>,
        chart: LineChart
    ): List<ILineDataSet> {
        val typeMap = HashMap<String?, ArrayList<ChartReading>>()

        readings.forEach {
            var reading = typeMap[it.color]
            if (reading == null) {
                reading = arrayListOf()
                typeMap[it.color] = reading
            }

            reading.add(it)
        }

        val dataSets = ArrayList<ILineDataSet>()
        typeMap.keys.forEach { t ->
            val data = typeMap[t] as List<ChartReading>
            val entries = arrayListOf<Entry>()
            data.forEach {
                // A missing min counts as 0.0, which pulls minValue down to 0 if it was higher,
                // and so the axis starts at 0.
                val value = it.min ?: 0.0
                if (value < minValue) {
                    minValue = value.toFloat()
                }
                val measureTime = DateTimeHelper.parseServerDateTime(it.time)
                val actualTime = toAxisX(measureTime)
                entries.add(Entry(actualTime, value.toFloat(), it))
            }

            if (entries.isEmpty()) return@forEach

            Collections.sort(entries, EntryXComparator())
            val dataSet =
                LineDataSet(
                    entries,
                    ""
                )

            dataSets += dataSet.also {
                it.setDrawFilled(true)
                context?.also { c ->
                    it.color = ContextCompat.getColor(c, R.color.weight_chart_point)
                }

                // Near-opaque out of 255, so it all but covers the earlier max fill below this
                // line.
                it.fillAlpha = 254
                it.fillColor = Color.WHITE
                it.setDrawCircles(false)
                it.fillFormatter = MinFillFormatter(chart)
            }
        }

        return dataSets
    }

    /**
     * Pads the data range by 5 on each side and never lets the minimum go below 0. For example, a
     * min of 62 and a max of 80 give an axis from 57 to 85, while a min of 3 gives an axis
     * starting at 0.
     */
    private fun configureLeftAxis(
        chart: LineChart,
        minValue: Float,
        maxValue: Float
    ) {
        // Only the left axis is shown; the right axis set up in init is disabled here.
        chart.axisRight.isEnabled = false
        if (chartViewData.mappings != null) {
            chart.axisLeft.apply {
                axisMinimum =
                    kotlin.math.max(
                        0f,
                        minValue - 5f
                    )
                axisMaximum = maxValue + 5f
                valueFormatter = ScatterChartPopulator.ChartLabelFormatter(chartViewData.mappings)
                // Forces exactly one evenly spaced label per mapping, which the mapping formatter
                // then labels.
                setLabelCount(chartViewData.mappings.size, true)
            }
        } else {
            chart.axisLeft.apply {
                axisMinimum =
                    kotlin.math.max(
                        0f,
                        minValue - 5f
                    )
                axisMaximum = maxValue + 5f
            }
        }
    }
}
