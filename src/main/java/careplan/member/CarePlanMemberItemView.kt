/*
 * Row view for a care plan member. Its init block inflates the row layout into the view itself at
 * the parent's full width, and setItem then copies the item's name into the label.
 */
package careplan.member

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

class CarePlanMemberItemView(parent: ViewGroup) : ConstraintLayout(parent.context),
        ItemBinder<CarePlanMemberItem> {

    init {
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.care_plan_member_item_view, this)
    }

    /**
     * The label is looked up on every access. It is null when the id is missing or is not a
     * BetterTextView, and setItem then does nothing.
     */
    private val nameTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.carePlanMemberItemViewName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    override fun setItem(item: CarePlanMemberItem) {
        nameTextView?.text = item.name
    }
}
