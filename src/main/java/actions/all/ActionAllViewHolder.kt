/*
 * Binds one ActionAllItem into a row of the all-actions list. Each view property looks its view up
 * again in itemView on every access, so setItem works with whatever layout the holder was inflated
 * with and skips views it cannot find. Because RecyclerView reuses holders, setItem sets both the
 * shown and the hidden state of the end date views, so no state from a previously bound item
 * carries over.
 */
package actions.all

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class ActionAllViewHolder(view: View): RecyclerView.ViewHolder(view), ItemBinder<ActionAllItem> {

    // Each lookup yields null when the view is missing or of another type
    private val carePlanIcon: ImageView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemCarePlanIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val carePlanName: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemCarePlanName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val endDateLabel: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemEndDateLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val endDateValue: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemEndDateValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val name: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val startDateLabel: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemStartDateLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val startDateValue: BetterTextView?
        get() = try {
            itemView.findViewById<View>(R.id.actionsAllItemStartDateValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    override fun setItem(item: ActionAllItem) {
        // The care plan icon depends only on the name being non-null, so an empty name still shows
        // the icon, while the end date below treats null and empty alike.
        carePlanName?.setTextOrRender(item.carePlanName)
        carePlanIcon?.setVisible(item.carePlanName != null)
        name?.text = item.name
        // The start date label and value are required fields and are always written.
        startDateLabel?.text = item.startDateLabel
        startDateValue?.text = item.startDate
        // Example: an endDate of "" or null hides both end views and leaves their old text in
        // place; any other value sets the label and value before showing them.
        if (item.endDate.isNullOrEmpty()) {
            endDateLabel?.hideView()
            endDateValue?.hideView()
        } else {
            endDateLabel?.text = item.endDateLabel
            endDateValue?.text = item.endDate
            endDateLabel?.showView()
            endDateValue?.showView()
        }
    }
}
