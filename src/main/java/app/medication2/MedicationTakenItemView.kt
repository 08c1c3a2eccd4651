/*
 * Builds a vertical list row that fills itself from a MedicationTakenItem through the ItemBinder
 * contract. The layout is chosen once, at construction, from layoutVariant. setItem then writes
 * the timestamp, puts the status into the positive or the negative text view according to
 * isPositive, and hides the other one.
 */
package app.medication2

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextAndShow
import com.centivo.participant.R

class MedicationTakenItemView(
    parent: ViewGroup,
    private val layoutVariant: Int
) : LinearLayout(parent.context),
    ItemBinder<MedicationTakenItem> {

    init {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Inflation runs in init, so the child views the getters look up exist before any setItem
        // call.
        View.inflate(context, getLayout(), this)
    }

    // Variant 1 shows the full row, any other value the skeleton placeholder.
    private fun getLayout(): Int =
        if (layoutVariant == 1) {
            R.layout.medication_taken_item
        } else {
            R.layout.medication_taken_item_skeleton
        }

    /**
     * Each getter searches the view tree on every access. A missing id, or a view that is not a
     * BetterTextView, gives null, and setItem then skips that view.
     */
    private val timestampTextView: BetterTextView?
        get() = findViewById<View>(R.id.takenItemTimestamp) as? BetterTextView

    private val statusPositiveTextView: BetterTextView?
        get() = findViewById<View>(R.id.takenItemStatusPositive) as? BetterTextView

    private val statusNegativeTextView: BetterTextView?
        get() = findViewById<View>(R.id.takenItemStatusNegative) as? BetterTextView

    override fun setItem(item: MedicationTakenItem) {
        timestampTextView?.text = item.timestamp

        if (item.isPositive) {
            statusPositiveTextView?.setTextAndShow(item.status)
            statusNegativeTextView?.hideView()
        } else {
            statusNegativeTextView?.setTextAndShow(item.status)
            statusPositiveTextView?.hideView()
        }
    }
}
