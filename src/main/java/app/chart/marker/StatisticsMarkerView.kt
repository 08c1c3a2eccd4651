/*
 * Tooltip marker for statistics line charts. It shows the minimum, maximum and mean of the
 * highlighted entry's ChartReading under a short month-and-year prefix. refreshContent sets the
 * color, the three values and their labels, then lays the view out through the base class. draw
 * then places the bubble above the point, clamped to the bound LineChart. Positioning and coloring
 * follow the same rules as ChartMarkerView, but this class extends MarkerView directly and has
 * three value rows.
 */
package app.chart.marker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.melmenex.myhealth.util.DateTimeHelper
import app.time.DateFormat
import com.centivo.participant.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class StatisticsMarkerView constructor(
    context: Context,
    layoutResource: Int,
    val chartType: String?,
    val scope: String,
    val chartValueMappings: List<ChartValueMapping>?,
    lineChart: LineChart) : MarkerView(context, layoutResource)
{
    init {
        // Binding the chart lets getOffsetForDrawingAtPoint shift the marker so it stays within
        // the chart.
        chartView = lineChart
    }

    private fun getArrowDownImageView(): ImageView? =
        findViewById<View>(R.id.arrowDownImageView) as? ImageView

    private fun getDivider(): View? =
        findViewById<View>(R.id.divider)

    private fun getPrefixTextView(): TextView? =
        findViewById<View>(R.id.prefixTextView) as? TextView

    private fun getUnit2TextView(): TextView? =
        findViewById<View>(R.id.unit2TextView) as? TextView

    private fun getUnit3TextView(): TextView? =
        findViewById<View>(R.id.unit3TextView) as? TextView

    private fun getUnitTextView(): TextView? =
        findViewById<View>(R.id.unitTextView) as? TextView

    private fun getValue2TextView(): TextView? =
        findViewById<View>(R.id.value2TextView) as? TextView

    private fun getValue3TextView(): TextView? =
        findViewById<View>(R.id.value3TextView) as? TextView

    private fun getValueLayout(): ConstraintLayout? =
        findViewById<View>(R.id.valueLayout) as? ConstraintLayout

    private fun getValueTextView(): TextView? =
        findViewById<View>(R.id.valueTextView) as? TextView

    /**
     * The arrow moves opposite to the clamping shift. With width 120 and an offset of -40 instead
     * of -60, it moves -20 px and still points at the entry.
     */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        getArrowDownImageView()?.translationX = getOffset().x - offset.x

        val saveId = canvas.save()
        canvas.translate(posX + offset.x, posY + offset.y)
        draw(canvas)
        canvas.restoreToCount(saveId)
    }

    override fun getOffset(): MPPointF {
        return MPPointF(-((width / 2).toFloat()), -(height.toFloat()))
    }

    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        // The entry must be non-null and carry a ChartReading, or this cast fails.
        val reading = entry?.data as ChartReading

        val color =
            if (reading.color == null) {
                ContextCompat.getColor(context, R.color.weight_chart_point)
            }
            else {
                Color.parseColor(reading.color)
            }

        // The background follows the tint, so a missing arrow drawable leaves the bubble
        // uncolored.
        getArrowDownImageView()?.drawable?.let {
            DrawableCompat.setTint(it, color)
            getValueLayout()?.setBackgroundColor(color)
        }

        // The prefix is the reading's time, parsed from the server format and shown as short month
        // and year.
        val dateTime = DateTimeHelper.parseDateTime(reading.time, DateFormat.ServerDatetime)
        getPrefixTextView()?.text = DateTimeHelper.formatLocalDateTime(dateTime, DateFormat.ShortMonthYear)
        // The value rows take min, max and mean in that order, matching the labels set below.
        getValueTextView()?.text = "${reading.min}"
        getValue2TextView()?.text = "${reading.max}"
        getValue3TextView()?.text = "${reading.mean}"

        // Labels are reapplied on each refresh; unit, unit2 and unit3 carry the minimum, maximum
        // and average captions.
        getUnitTextView()?.let {
            it.text = context.resources.getString(R.string.minimumTooltip)
        }
        getUnit2TextView()?.let {
            it.text = context.resources.getString(R.string.maximumTooltip)
        }
        getUnit3TextView()?.let {
            it.text = context.resources.getString(R.string.averageTooltip)
        }

        // this will perform necessary layouting
        super.refreshContent(entry, highlight)
    }
}
