/*
 * A list row view that inflates either the full care plan item layout or its skeleton placeholder
 * into itself, chosen once from layoutMode at construction. setItem passes the item on to the
 * nested CarePlanItemView, marking it active, and adds a ripple foreground to the container. Both
 * views are looked up on each access, so when the inflated layout lacks them, setItem does
 * nothing.
 */
package app.careplan

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.synodor.item.CarePlanItemView
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R
import app.ui.list.ItemBinder

class ActiveCarePlanView(parent: ViewGroup, private val layoutMode: Int) : ConstraintLayout(parent.context),
                                                                      ItemBinder<CarePlanItem> {

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        View.inflate(context, getLayout(), this)
    }

    private val itemView: CarePlanItemView? get() = findViewById<View>(R.id.activeCarePlanItemViewItem) as? CarePlanItemView
    private val itemViewContainer: ViewGroup? get() = findViewById<View>(R.id.activeCarePlanItemViewContainer) as? ViewGroup

    // Mode 1 is the loaded item; any other mode shows the skeleton placeholder.
    private fun getLayout() = if (layoutMode == 1) R.layout.active_care_plan_item_view else R.layout.active_care_plan_item_view_skeleton

    override fun setItem(item: CarePlanItem) {
        itemView?.apply {
            isActive = true
            setItem(item)
        }
        itemViewContainer?.setRippleForeground()
    }
}
