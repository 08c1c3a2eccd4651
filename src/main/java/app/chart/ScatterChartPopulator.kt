/*
 * Builds an MPAndroidChart scatter chart from a list of readings, one data set per color string,
 * with a shape chosen for each set. The constructor resets styling, builds the sets, then sets the
 * x axis, the value axes, the marker and the data. Building the sets widens the inherited minValue
 * and maxValue that configureAxes reads, so it must come first. With value mappings the left axis
 * gets its own bounds and labels, and the nested ChartLabelFormatter, which the line chart also
 * uses, pairs axis positions with labels.
 */
package app.chart

import androidx.core.content.ContextCompat
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.utils.EntryXComparator
import app.chart.marker.ScatterChartMarkerView
import org.threeten.bp.LocalDateTime
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import timber.log.Timber

class ScatterChartPopulator(
    chart: ScatterChart?,
    private val chartKey: String?,
    private val timeScope: String,
    startDate: LocalDateTime,
    private val rangeEnd: LocalDateTime,
    private val viewData: ChartViewData
) : ChartBase(ChartBase.axisStart(startDate, timeScope), timeScope, viewData.labels) {

    private val context = chart?.context
    private var rangeStart: LocalDateTime = startDate
    private val shapeSize = 17f


    init { run {
        if (chart == null)
            return@run

        chart.apply {

            clear()
            // No marker shows until a value is tapped; the listener enables markers then and never
            // turns them off.
            setDrawMarkers(false)
            setOnChartValueSelectedListener(
                ScatterHighlightListener(
                    this
                )
            )
            setScaleEnabled(false)
            legend.isEnabled = false
            description.isEnabled = false

            axisRight.apply {
                setDrawGridLines(true)
                setDrawLabels(false)
                axisMinimum = 0.1f
            }
            axisLeft.apply {
                setDrawGridLines(true)
                axisMinimum = 0.1f
            }
        }


        // For the day scope the x range given to configureAxis starts at midnight, e.g. 14:35
        // becomes 00:00.
        if (timeScope == "day") {
            // start of the day: hour 0, minute 0
            rangeStart = rangeStart.withHour(0).withMinute(0)
        }

        val scatterData = ScatterData()

        addReadingSets(scatterData, viewData.readings)

        chart.apply {
            isHighlightPerTapEnabled = true
            marker = ScatterChartMarkerView(
                context,
                R.layout.chart_marker,
                chartKey,
                timeScope,
                viewData.mappings,
                this
            )

            configureAxis(chart.xAxis, rangeStart, rangeEnd)
            configureAxes(chart, minValue, maxValue)
            data = scatterData
            invalidate()
        }


    }
    }

    /**
     * Groups readings by color string, null included, one ScatterDataSet per group in HashMap
     * order. A missing value is plotted as 0 and still widens minValue and maxValue; x comes from
     * toAxisX on the parsed time.
     */
    private fun addReadingSets(data: ScatterData, readings: List<ChartReading>) {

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
            var color: String? = null
            // Color is shared within the group, but shape can differ between readings, so the last
            // reading's shape decides the set's shape.
            var shape: String? = null
            for (item in list!!) {
                val v = item.value ?: 0.0
                color = item.color
                shape = item.shape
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

            Collections.sort(values, EntryXComparator())

            // create a dataset
            val valueSet = ScatterDataSet(values, "")
            // Without a color and without a context the library's default color stays.
            color?.let {
                valueSet.setColor(parseColorOrDefault(it))
            } ?: run {
                context?.let {
                    valueSet.setColor(ContextCompat.getColor(it, R.color.chart_blue))
                }
            }

            // Only squareShape gives squares; circleShape, any other shape and null all give
            // circles.
            if (shape == circleShape) {
                valueSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
            } else if (shape == squareShape) {
                valueSet.setScatterShape(ScatterChart.ScatterShape.SQUARE)
            } else {
                valueSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
            }
            valueSet.apply {
                setScatterShapeSize(shapeSize)
                setDrawValues(false)
            }
            data.addDataSet(valueSet)
        }
    }

    /**
     * The right axis, which draws no labels, always gets the reading range padded by 5 and floored
     * at 0, e.g. readings 2 to 10 give 0 to 15. The left axis gets that same range only when there
     * are no mappings.
     */
    private fun configureAxes(chart: ScatterChart, minVal: Float, maxVal: Float) {
        val axisRight = chart.axisRight

        val minValue = minVal - 5
        val maxValue = maxVal + 5
        axisRight.apply {
            axisMinimum = max(0f, minValue)
            axisMaximum = maxValue
        }

        val valueMapping = viewData.mappings

        valueMapping?.let {
            val axisLeft = chart.axisLeft
            // minLabel starts at the largest reading, so it ends as the smaller of that and the
            // lowest mapping value. minSpacing grows to the largest gap between consecutive
            // mappings in list order.
            var maxLabel = 0.0f
            var minLabel = maxVal
            var minSpacing = 0f
            var prevLabel: Float? = null

            it.forEach { valueLabel ->
                if (valueLabel.value > maxLabel) {
                    maxLabel = valueLabel.value.toFloat()
                }
                if (valueLabel.value < minLabel) {
                    minLabel = valueLabel.value.toFloat()
                }
                prevLabel?.let { prev ->
                    val spacing = abs(prev - valueLabel.value.toFloat())
                    if (spacing > minSpacing) {
                        minSpacing = spacing
                    }
                }
                prevLabel = valueLabel.value.toFloat()
            }

            // Example: mappings 1, 2, 3 with readings up to 5 give minLabel 1, maxLabel 3 and a
            // gap of 1, so the axis runs 0 to 4 with granularity 1. With one mapping the gap stays
            // 0 and both bounds equal its value.
            axisLeft.apply {
                axisMinimum = minLabel - minSpacing
                axisMaximum = maxLabel + minSpacing

                // Compile value labels with an empty space as first/last labels
                val valueLabels = ArrayList(it)
                valueLabels.add(
                    0,
                    ChartValueMapping(
                        label = "",
                        value = axisLeft.axisMinimum.toDouble()
                    )
                )
                valueLabels.add(
                    ChartValueMapping(
                        label = "",
                        value = axisLeft.axisMaximum.toDouble()
                    )
                )
                valueFormatter = MappingLabelFormatter(valueLabels)
                // Forcing the count to the list size, the mappings plus the two empty ends,
                // spreads positions evenly from minimum to maximum, e.g. 5 labels at 0, 1, 2, 3, 4
                // in the example above.
                setLabelCount(valueLabels.size, true)
                setDrawGridLines(false)
                granularity = minSpacing
            }
        } ?: run {
            chart.axisLeft.apply {
                axisMinimum = max(0f, minValue)
                axisMaximum = maxValue
            }
        }

    }

    /**
     * Pairs axis label positions with mapping labels by order, not by value: the first label goes
     * to the lowest entry of axis.mEntries, the next to the next, and leftover positions show an
     * empty string, as do null or empty labels. The pairing is cached and rebuilt only when the
     * axis reports a different number of entries. Example: entries 0, 2.5, 5 with labels a and b
     * give a, b and an empty label.
     */
    open class ChartLabelFormatter(private val labels: List<ChartValueMapping>?) :
        IAxisValueFormatter {

        private var lastEntryCount = 0
        private val labelsByValue = HashMap<Float, String>()
        private var hasOffset = false

        override fun getFormattedValue(value: Float, axis: AxisBase): String {

            if (labels == null) {
                return ""
            }

            if (labels.isEmpty()) {
                Timber.w("YAxisFormatter: Could not find label for value: $value Label size is ${labels.size}")
                return ""
            }

            var valueIndex = 0

            if (lastEntryCount != axis.mEntries.size) {
                labelsByValue.clear()
                lastEntryCount = axis.mEntries.size

                var i = if ((hasOffset && lastEntryCount > labels.size)) 1 else 0

                while (i < lastEntryCount) {
                    if (valueIndex < labels.size) {
                        labelsByValue[axis.mEntries[i]] = labels[valueIndex].label
                        valueIndex++
                    } else
                        Timber.w("YAxisFormatter: Could not add label for value: $value and valueIndex $valueIndex")
                    // Stops once every label is placed, so extra axis entries stay unlabelled.
                    if (valueIndex >= labels.size) break
                    i++
                }
            }

            // Lookup is by exact float, so only values equal to a stored entry get a label.
            return if (labelsByValue.containsKey(value))
                labelsByValue[value]!!
            else ""
        }
    }
}
