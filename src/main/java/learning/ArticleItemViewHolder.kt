/*
 * Binds one ArticleItem to a list row, filling in the thumbnail, tag, title and description. Each
 * view getter looks the view up again on every access and may return null, so a layout that lacks
 * an id just skips that field.
 */
package learning

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.util.loadImage
import com.centivo.participant.R

class ArticleItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view), ArticleItemView {

    private val descriptionView: TextView?
        get() = view.findViewById(R.id.articleItemDescription)

    private val thumbnailView: ImageView?
        get() = view.findViewById(R.id.articleItemThumbnail)

    private val tagView: TextView?
        get() = view.findViewById(R.id.articleItemTag)

    private val titleView: TextView?
        get() = view.findViewById(R.id.articleItemTitle)

    override fun setItem(item: ArticleItem) {

        // An empty image string falls back to the built-in placeholder drawable.
        if (item.image != "") {
            thumbnailView?.loadImage(item.image)
        } else {
            thumbnailView?.setImageResource(R.drawable.ic_medthumb)
        }

        tagView?.apply {
            text = item.tag
            // An empty tag collapses the tag view.
            visibility = if (item.tag.isEmpty()) View.GONE else View.VISIBLE
        }

        titleView?.text = item.title
        descriptionView?.text = item.description

    }
}
