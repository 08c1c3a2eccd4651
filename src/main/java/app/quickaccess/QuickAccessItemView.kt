/*
 * Row view for a quick-access list: it inflates its layout into itself on creation, and setItem
 * fills the title, icon and checkbox from a QuickAccessItem. Each child is looked up by id on
 * every access, and a missing child or one of another type gives null. In that case setItem skips
 * that part instead of failing.
 */
package app.quickaccess

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.centivo.participant.R

class QuickAccessItemView(parent: ViewGroup, viewType: Int) :
    ConstraintLayout(parent.context),
    ItemBinder<QuickAccessItem> {

    private val titleTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.quickAccessItemViewName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val iconImageView: NavIconView?
        get() = try {
            findViewById<View>(R.id.quickAccessItemViewIcon) as? NavIconView
        } catch (e: ClassCastException) {
            null
        }
    private val checkBoxView: CheckboxView?
        get() = try {
            findViewById<View>(R.id.quickAccessItemCheckBox) as? CheckboxView
        } catch (e: ClassCastException) {
            null
        }

    init {
        // Full width, with height following the content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.quick_access_item, this)
    }

    fun setOnActionClickListener(listener: () -> Unit) {
        // The listener covers the whole row, so a click anywhere fires it, and a later call
        // replaces the earlier listener.
        setOnClickListener { listener() }
    }

    override fun setItem(item: QuickAccessItem) {
        titleTextView?.text = item.title
        iconImageView?.let {
            it.icon = item.icon
            // The colour resource id is resolved to a colour value through the view's context
            // before it is applied.
            it.setBackgroundColor(ContextCompat.getColor(context, item.iconBackgroundColor))
        }
        checkBoxView?.setChecked(item.checked)
    }
}
