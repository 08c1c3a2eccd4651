/*
 * Shared tooltip marker for line, bar and scatter charts. refreshContent fills the bubble from the
 * highlighted entry's ChartReading, then draw places it above the point. Content is built in
 * order: a color from the reading, a date prefix chosen by scope, then the value text. A value
 * mapping label can override that text, and the chart type can override it again. The Bar, Line
 * and Scatter variants only bind chartView.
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
import app.chart.formatMinutes
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.melmenex.myhealth.util.DateTimeHelper
import app.time.DateFormat
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class ChartMarkerView constructor(
    context: Context,
    layoutResource: Int,
    private val chartType: String?,
    private val scope: String,
    private val chartValueMappings: List<ChartValueMapping>?) : MarkerView(context, layoutResource)
{
    private fun getArrowDownImageView(): ImageView? =
        findViewById<View>(R.id.arrowDownImageView) as? ImageView

    private fun getDivider(): View? =
        findViewById<View>(R.id.divider)

    private fun getPrefixTextView(): TextView? =
        findViewById<View>(R.id.prefixTextView) as? TextView

    private fun getUnitTextView(): TextView? =
        findViewById<View>(R.id.unitTextView) as? TextView

    private fun getValueLayout(): ConstraintLayout? =
        findViewById<View>(R.id.valueLayout) as? ConstraintLayout

    private fun getValueTextView(): TextView? =
        findViewById<View>(R.id.valueTextView) as? TextView


    /**
     * Uses the same positioning as getOffset, but the arrow is shifted opposite to any clamping so
     * its tip stays over the entry. The save/restore pair keeps the translation off the chart
     * canvas.
     */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        getArrowDownImageView()?.translationX = getOffset().x - offset.x

        val saveId = canvas.save()
        canvas.translate(posX + offset.x, posY + offset.y)
        draw(canvas)
        canvas.restoreToCount(saveId)
    }

    /**
     * Puts the marker's bottom center on the point: width 80 and height 40 give (-40, -40).
     */
    override fun getOffset(): MPPointF {
        return MPPointF(-((width / 2).toFloat()), -(height.toFloat()))
    }

    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        val x: Int = entry?.y?.toInt() ?: 0
        val reading = entry?.data as ChartReading
        // Color.parseColor accepts strings such as #RRGGBB and throws on unknown formats; without
        // a color, the weight chart default is used.
        val color =
            if (reading.color == null) {
                ContextCompat.getColor(context, R.color.weight_chart_point)
            }
            else {
                Color.parseColor(reading.color)
            }

        // The value background is colored only when the arrow image has a drawable, so both change
        // together.
        getArrowDownImageView()?.drawable?.let {
            DrawableCompat.setTint(it, color)
            getValueLayout()?.setBackgroundColor(color)
        }

        // The day scope shows no prefix, year shows only the month, and any other scope shows the
        // day of month followed by the month.
        if (scope == "day") {
            getPrefixTextView()?.hideView()
            getDivider()?.hideView()
        }
        else if (scope == "year") {
            val dateTime = DateTimeHelper.parseDateTime(reading.time, DateFormat.ServerDatetime)
            getPrefixTextView()?.text = "${dateTime.month}"
        }
        else {
            val dateTime = DateTimeHelper.parseDateTime(reading.time, DateFormat.ServerDatetime)
            getPrefixTextView()?.text = "${dateTime.dayOfMonth} ${dateTime.month}"
        }

        getValueTextView()?.text = "$x"
        // Matched against the truncated number, so a mapping of 3.0 applies to a value of 3.9.
        // The first match wins.
        var mapping = chartValueMappings?.firstOrNull { it.value == x.toDouble() }

        if (mapping != null) {
            getValueTextView()?.text = mapping.label
        }

        // Runs after the mapping lookup, so the SleepAnalysis branch replaces any mapped label
        // with formatted minutes taken from the untruncated y. The action types hide everything
        // but the prefix.
        when (chartType) {
            "BodyFatPercentage" -> {
                getUnitTextView()?.text = context.resources.getString(R.string.percent)
            }
            "SleepAnalysis" -> {
                val minutes = entry!!.y
                getValueTextView()?.text = formatMinutes(minutes)
                getUnitTextView()?.text = ""
            }
            "ActionAble", "ActionScaleValue" -> {
                getDivider()?.hideView()
                getValueTextView()?.hideView()
                getUnitTextView()?.hideView()
            }
            else -> {
                // do nothing
            }
        }

        // this will perform necessary layouting
        super.refreshContent(entry, highlight)
    }
}
