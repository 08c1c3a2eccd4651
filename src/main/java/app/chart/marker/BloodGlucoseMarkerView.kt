/*
 * Tooltip marker for blood glucose charts. It colors the bubble and arrow by whether the truncated
 * reading is low, in range or high. It fills a prefix with a date, a time or nothing, depending on
 * scope. The chart library first calls refreshContent with the highlighted entry, which sets text
 * and colors and then lays the view out through the base class. draw then positions that laid-out
 * view above the point. The entry must carry a ChartReading as its data.
 */
package app.chart.marker

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.DateTimeHelper
import app.time.DateFormat
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class BloodGlucoseMarkerView constructor(context: Context, layoutResource: Int, private val scope: String) : MarkerView(context, layoutResource)
{
    /**
     * Values below 70 are low and values above 179 are high, so 70 through 179 inclusive is in
     * range.
     */
    private val lowThreshold = 70
    private val highThreshold = 179

    private fun getArrowDownImageView(): ImageView? =
        findViewById<View>(R.id.arrowDownImageView) as? ImageView

    private fun getDivider(): View? =
        findViewById<View>(R.id.divider)

    private fun getPrefixTextView(): TextView? =
        findViewById<View>(R.id.prefixTextView) as? TextView

    private fun getValueLayout(): ConstraintLayout? =
        findViewById<View>(R.id.valueLayout) as? ConstraintLayout

    private fun getValueTextView(): TextView? =
        findViewById<View>(R.id.valueTextView) as? TextView


    /**
     * Places the laid-out view with its bottom center at the point. The library may shift it to
     * stay inside the chart, and the arrow is moved back by that shift. For example, width 100 at
     * posX 20 gives offset.x -20 instead of -50, so the arrow moves -30 px and still points at x
     * 20.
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
        // Truncation decides the band: 179.9 becomes 179 and is in range, while 69.8 becomes 69
        // and is low.
        val x: Int = entry?.y?.toInt() ?: 0
        val reading = entry?.data as ChartReading
        val time = reading.time

        val color =
            when {
                x > highThreshold -> ContextCompat.getColor(context, R.color.blood_glucose_point_high)
                x < lowThreshold -> ContextCompat.getColor(context, R.color.blood_glucose_point_low)
                else -> ContextCompat.getColor(context, R.color.blood_glucose_point_in_range)
            }

        getValueLayout()?.setBackgroundColor(color)
        getArrowDownImageView()?.drawable?.let {
            DrawableCompat.setTint(it, color)
        }

        // In day scope the prefix is cleared and the divider hidden, leaving only the value.
        when (scope) {
            "day" -> {
                getPrefixTextView()?.text = ""
                getDivider()?.hideView()
                getValueTextView()?.text = "$x"
            }
            "3months" -> {
                val dateTime = DateTimeHelper.parseDateTime(time, DateFormat.ServerDatetime)
                val prefixText = DateTimeHelper.formatLocalDateTime(dateTime, DateFormat.ChartsMarkerDate)

                getPrefixTextView()?.text = prefixText
                getValueTextView()?.text = "$x"
            }
            else -> {
                val dateTime = DateTimeHelper.parseDateTime(time, DateFormat.ServerDatetime)

                getPrefixTextView()?.text = DateTimeHelper.formatLocalDateTime(dateTime, DateFormat.Time)
                getValueTextView()?.text = "$x"
            }
        }

        // this will perform necessary layouting
        super.refreshContent(entry, highlight)
    }
}
