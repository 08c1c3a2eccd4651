/*
 * Binds one SharedAccountItem into a list row: its name, then a drawable when avatarRes is set,
 * then a loaded image when avatar is set.
 */
package accounts.switcher

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.loadImage
import com.centivo.participant.R

class SwitchAccountViewHolder(
    view: View
) : RecyclerView.ViewHolder(view), ItemBinder<SharedAccountItem> {

    /**
     * Looked up on every access. The safe cast yields null when the view isn't an ImageView, and
     * setItem then skips it.
     */
    val avatarView
        get() = itemView.findViewById<View>(R.id.sharedAccountItemAvatar) as? ImageView

    val nameView
        get() = itemView.findViewById<View>(R.id.sharedAccountItemName) as? BetterTextView

    override fun setItem(item: SharedAccountItem) {
        nameView?.text = item.name
        item.avatarRes?.run { avatarView?.setImageResource(this) }
        item.avatar?.run { avatarView?.loadImage(this, true) }
    }
}
