/*
 * Binds one TestResultsItem onto a list row by writing each of its fields into a text view.
 */
package testresults

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R

class TestResultsItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
    ItemBinder<TestResultsItem> {

    /**
     * Lookups run on every bind, and an id that is missing or of another type yields null, so that
     * field is skipped; this lets one holder serve both the skeleton and result layouts.
     */
    private fun nameView() = itemView.findViewById<View>(R.id.testResultsItemName) as? BetterTextView
    private fun rangeLabelView() =
        itemView.findViewById<View>(R.id.testResultsItemRangeLabel) as? BetterTextView

    private fun rangeView() = itemView.findViewById<View>(R.id.testResultsItemRange) as? BetterTextView
    private fun unitView() = itemView.findViewById<View>(R.id.testResultsItemUnit) as? BetterTextView
    private fun valueLabelView() =
        itemView.findViewById<View>(R.id.testResultsItemValueLabel) as? BetterTextView

    private fun valueView() = itemView.findViewById<View>(R.id.testResultsItemValue) as? BetterTextView

    override fun setItem(item: TestResultsItem) {
        nameView()?.text = item.name
        unitView()?.text = item.unit
        valueView()?.text = item.value
        rangeView()?.text = item.range
        valueLabelView()?.text = item.valueLabel
        rangeLabelView()?.setTextOrRender(item.rangeLabel)
    }
}
