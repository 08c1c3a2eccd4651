/*
 * Draws a segmented range bar with a matching row of percentage labels from a
 * ChartSummaryRangeData. After inflating its layout and setting the title, it walks data.ranges in
 * order and adds one label and one track segment per record to two wrapper layouts. Both get the
 * same weight, so each label lines up over its segment, and nothing is added unless both wrappers
 * are found.
 */
package app.chartsummary

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.melmenex.myhealth.models.showboat.ChartSummaryRangeData
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R

class ChartSummaryRangeView(context: Context, data: ChartSummaryRangeData) : LinearLayout(context) {
    private val titleTextView: BetterTextView?
        get() = findViewOrNull(R.id.chartSummaryRangeTitle)

    init {
        View.inflate(context, R.layout.chart_summary_range, this)

        orientation = VERTICAL

        titleTextView.setTextWithColor(data.title, data.titleColor)

        val labelsLayout: LinearLayout? = findViewOrNull(R.id.chartSummaryRangeLabelsWrapper)
        if (labelsLayout != null) {
            val trackLayout: LinearLayout? = findViewOrNull(R.id.chartSummaryRangeTrack)
            if (trackLayout != null) {
                // An empty list gives -1 here and the loop adds nothing, while a single record
                // gives 0, which is why the branch order below matters.
                val lastItemIndex = data.ranges.size - 1
                data.ranges.forEachIndexed {index, record ->
                    val color = Color.parseColor(record.color)

                    val label = BetterTextView(context, "${record.percent}%", record.labelColor)

                    val track = View(context)
                    when (index) {
                        // Checked before lastItemIndex, so a lone record at index 0 gets the full
                        // drawable rather than the last one. The end drawables are tinted with the
                        // record color, while middle segments are filled with it directly.
                        0 -> {
                            track.setBackgroundResource(if (lastItemIndex == 0) R.drawable.chart_summary_range_full else R.drawable.chart_summary_range_first)
                            track.backgroundTintList = ColorStateList.valueOf(color)
                        }
                        lastItemIndex -> {
                            track.setBackgroundResource(R.drawable.chart_summary_range_last)
                            track.backgroundTintList = ColorStateList.valueOf(color)
                        }
                        else -> {
                            track.setBackgroundColor(color)
                        }
                    }

                    labelsLayout.addView(label)
                    (label.layoutParams as? LinearLayout.LayoutParams)?.let {
                        // A zero width plus a weight makes the wrapper split its width by percent:
                        // records of 20, 30 and 50 take 20%, 30% and 50%, and two records of 40
                        // each take half, because weights are relative to their sum.
                        it.width = 0
                        it.weight = record.percent.toFloat()
                    }
                    trackLayout.addView(track)
                    (track.layoutParams as? LinearLayout.LayoutParams)?.let {
                        it.width = 0
                        it.weight = record.percent.toFloat()
                    }
                }
            }
        }
    }

    // Looks up a view by id, yielding null when it is missing or of another type
    private inline fun <reified T : View> findViewOrNull(id: Int): T? =
        try {
            findViewById<View>(id) as? T
        } catch (e: ClassCastException) {
            null
        }
}
