/*
 * Binds a pending attachment's image file into a thumbnail with a remove action. The adapter wires
 * the remove callback separately through setOnRemoveListener. Both calls do nothing if the row
 * lacks the thumbnail view.
 */
package app.messaging.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.ThumbnailView

class AddAttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<AddAttachmentItem> {

    private val thumbnailView: ThumbnailView?
        get() = itemView.findViewById(com.centivo.participant.R.id.attachmentToAddItemThumbnail)

    override fun setItem(item: AddAttachmentItem) {
        thumbnailView?.imageFile = item.imageFile
    }

    fun setOnRemoveListener(listener: () -> Unit) {
        thumbnailView?.setOnRemoveListener(listener)
    }
}
