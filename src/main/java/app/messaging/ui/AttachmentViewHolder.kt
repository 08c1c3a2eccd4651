/*
 * Shows one attachment either as a large tappable image or as a name card with a small icon;
 * setItem chooses between them. Both layouts live in the same row view. Each binder hides the
 * other layout's container, so a recycled holder moves between the two forms. Taps in either form
 * report the attachment id to the optional presenter and do nothing without one.
 */
package app.messaging.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.messages.MessagesPresenter
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.ThumbnailView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.showView
import com.google.android.material.card.MaterialCardView

class AttachmentViewHolder(view: View, private val listener: MessagesPresenter?) : RecyclerView.ViewHolder(view),
    ItemBinder<AttachmentItem> {

    private val nameCardView: MaterialCardView?
        get() = itemView.findViewById(com.centivo.participant.R.id.attachmentItemNameCard)

    private val nameView: TextView?
        get() = itemView.findViewById(com.centivo.participant.R.id.attachmentItemName)

    private val smallThumbnailView: ImageView?
        get() = itemView.findViewById(com.centivo.participant.R.id.attachmentItemSmallThumbnail)

    private val thumbnailView: ThumbnailView?
        get() = itemView.findViewById(com.centivo.participant.R.id.attachmentItemBigThumbnail)

    /**
     * Big-preview layout. Tapping the image opens this attachment by id; only reached when the
     * thumbnail is non-null.
     */
    private fun bindImage(item: AttachmentItem) {
        nameCardView?.hideView()
        thumbnailView?.apply {
            setOnClickListener {
                listener?.attachmentClicked(item.id)
            }
            // A null thumbnail would keep the previous image, but setItem sends only non-null
            // thumbnails here.
            item.thumbnail?.let {
                base64Image = it
            }
            showView()
        }
    }

    /**
     * Name-card layout used for non-images or items without a thumbnail; tapping the card opens
     * the attachment.
     */
    private fun bindText(item: AttachmentItem) {
        nameCardView?.apply {
            setOnClickListener { dispatchClick(item, it) }
            showView()
        }
        thumbnailView?.hideView()
        nameView?.text = item.name
        // The explicit clear below keeps a recycled row from showing the previous item's icon when
        // this item has none.
        item.thumbnail?.let {
            smallThumbnailView?.loadBase64Image(it)
        }
        if (item.thumbnail == null) smallThumbnailView?.setImageDrawable(null)
    }

    private fun dispatchClick(item: AttachmentItem, it: View) {
        listener?.attachmentClicked(item.id)
    }

    override fun setItem(item: AttachmentItem) {
        // For example, a PDF with a thumbnail, or an "image/png" without one, both get the name
        // card; only an image type with a thumbnail gets the big preview.
        if (item.thumbnail != null && item.contentType.startsWith("image/")) {
            bindImage(item)
        } else {
            bindText(item)
        }
    }
}
