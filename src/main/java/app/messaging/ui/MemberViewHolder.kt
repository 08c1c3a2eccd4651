/*
 * Binds a Member into a list row that shows the name plus either a photo or initials.
 */
package app.messaging.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.showView

class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<Member> {

    private val initialsView: TextView?
        get() = itemView.findViewById(com.centivo.participant.R.id.initials)

    private val nameView: TextView?
        get() = itemView.findViewById(com.centivo.participant.R.id.name)

    private val photoView: ImageView?
        get() = itemView.findViewById(com.centivo.participant.R.id.photo)

    override fun setItem(item: Member) {
        nameView?.text = item.name
        // Any non-empty photo string is loaded as a base64 image. The initials are hidden so a
        // recycled row does not keep the last member's initials. An empty photo takes the initials
        // branch even when initials are also empty, which shows a blank initials view.
        if (item.photo.isNotEmpty()) {
            initialsView?.hideView()
            photoView?.apply {
                loadBase64Image(item.photo)
                showView()
            }
        } else {
            photoView?.hideView()
            initialsView?.apply {
                text = item.initials
                showView()
            }
        }
    }
}
