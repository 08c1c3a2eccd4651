/*
 * Binds a ConversationItem onto one conversation row. Each child view is looked up by id on every
 * access, so a layout without a given id yields null and that part of the binding is skipped. The
 * avatar is either an image or up to two initial labels, and the unread badge is shown only for
 * non-empty text.
 */
package app.conversations

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class ConversationViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<ConversationItem> {

    private val nameView: TextView?
        get() = itemView.findViewById(R.id.nameTextView)

    private val initialView1: TextView?
        get() = itemView.findViewById(R.id.multUserImageView1)

    private val initialView2: TextView?
        get() = itemView.findViewById(R.id.multUserImageView2)

    private val userImageView: ImageView?
        get() = itemView.findViewById(R.id.userImageView)

    private val lastMessageView: TextView?
        get() = itemView.findViewById(R.id.lastMessageTextView)

    private val timeView: TextView?
        get() = itemView.findViewById(R.id.timeTextView)

    private val unreadView: TextView?
        get() = itemView.findViewById(R.id.unreadTextView)

    override fun setItem(item: ConversationItem) {
        // An icon shows the image and hides both initial labels. This block runs first, so an item
        // with both icon and initials ends up showing the initials, with the image made invisible.
        item.icon
            ?.let {
                userImageView?.setImageResource(it)
                userImageView?.showView()
                initialView1?.hideView()
                initialView2?.hideView()
            }
        item.initials?.let {
            // Missing entries fall back to empty text: initials ["A"] gives "A" and "", and both
            // labels are still shown.
            initialView1?.text = if (it.isNotEmpty()) it[0] else ""
            initialView2?.text = if (it.size > 1) it[1] else ""
            initialView1?.showView()
            initialView2?.showView()
            userImageView?.makeInvisible()
        }
        nameView?.text = item.name
        lastMessageView?.text = item.lastMessage
        timeView?.text = item.time
        unreadView?.let {
            // The text is set before the visibility choice, so even a hidden badge holds this
            // item's value rather than one left from an earlier binding of this recycled holder.
            it.text = item.unread
            if (item.unread.isEmpty()) {
                it.makeInvisible()
            } else {
                it.showView()
            }
        }
    }
}
