/*
 * Holds one help topic row and binds a HelpDoc by writing its name into the row's name text view.
 */
package helpcenter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.models.showboat.HelpDoc
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

class HelpDocViewHolder(view: View)
    : RecyclerView.ViewHolder(view), HelpDocItemView {
    private var rootView = view

    /**
     * Looked up on each access; null if the view is absent or is not a BetterTextView.
     */
    private val nameView get() = rootView.findViewById<View>(R.id.helpCenterListItemName) as? BetterTextView

    override fun setItem(item: HelpDoc) {
        nameView?.text = item.name
    }
}
