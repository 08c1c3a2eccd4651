/*
 * Binds one row of the chart history list, either a heading or a reading, with setItem choosing
 * the branch by the ChartItem subtype. Each view is looked up on every access through a getter and
 * cast with as?, so a missing id or a view of another type gives null and that field is skipped. A
 * reading sets its day and time directly and passes its optional values to setTextOrHide.
 */
package chart.history

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R

class ChartHistoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<ChartItem> {

    private val headingView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryHeadingItemHeading) as? BetterTextView
    private val timeView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemTime) as? BetterTextView
    private val valueView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemValue) as? BetterTextView
    private val colorView: View? get() = itemView.findViewById(R.id.chartHistoryItemColor)
    private val contextView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemContext) as? BetterTextView
    private val unitView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemUnit) as? BetterTextView
    private val systolicView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemSystolic) as? BetterTextView
    private val systolicLabelView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemSystolicLabel) as? BetterTextView
    private val systolicColorView: View? get() = itemView.findViewById(R.id.chartHistoryItemSystolicColor)
    private val diastolicView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemDiastolic) as? BetterTextView
    private val diastolicLabelView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemDiastolicLabel) as? BetterTextView
    private val diastolicColorView: View? get() = itemView.findViewById(R.id.chartHistoryItemDiastolicColor)
    private val dayView: BetterTextView? get() = itemView.findViewById<View>(R.id.chartHistoryItemDay) as? BetterTextView

    private fun bindHeading(heading: ChartItem.Heading) {
        headingView?.text = heading.text
    }

    private fun bindChartItem(reading: ChartItem.Reading) {
        // Day and time are assigned as they are, while the optional fields below go through
        // setTextOrHide.
        dayView?.text = reading.day
        timeView?.text = reading.time

        valueView?.setTextOrHide(reading.value)
        contextView?.setTextOrHide(reading.context)
        unitView?.setTextOrHide(reading.unit)

        // The color string goes through Color.parseColor, which takes forms such as "#FF0000". A
        // null color sets the swatch to GONE, and any other color makes it VISIBLE. Visibility is
        // set on every bind, so a reused row does not keep the previous reading's swatch state.
        colorView?.let {
            reading.color?.let { color -> it.setBackgroundColor(Color.parseColor(color)) }
            it.visibility = if (reading.color == null) View.GONE else View.VISIBLE
        }

        // The systolic and diastolic groups repeat the value pattern, each binding its own text,
        // label and swatch independently of the others.
        systolicView?.setTextOrHide(reading.systolic)
        systolicLabelView?.setTextOrHide(reading.systolicLabel)
        systolicColorView?.let {
            reading.systolicColor?.let { color -> it.setBackgroundColor(Color.parseColor(color)) }
            it.visibility = if (reading.systolicColor == null) View.GONE else View.VISIBLE
        }

        diastolicView?.setTextOrHide(reading.diastolic)
        diastolicLabelView?.setTextOrHide(reading.diastolicLabel)
        diastolicColorView?.let {
            reading.diastolicColor?.let { color -> it.setBackgroundColor(Color.parseColor(color)) }
            it.visibility = if (reading.diastolicColor == null) View.GONE else View.VISIBLE
        }
    }


    /**
     * A Heading binds only the heading view and leaves the reading views untouched.
     */
    override fun setItem(item: ChartItem) {
        when (item) {
            is ChartItem.Heading -> bindHeading(item)
            is ChartItem.Reading -> bindChartItem(item)
        }
    }
}
