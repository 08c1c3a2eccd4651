/*
 * Binds one LandingPage into a list item: the title, the detail text and, when a URL is present,
 * the image. The views are looked up by id on every access, and the as? casts make a missing or
 * differently typed view null, so its assignment is skipped.
 */
package app.landing

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.loadImage
import com.centivo.participant.R
import app.ui.list.ItemBinder

class LandingPageViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<LandingPage> {
    private val titleView get() = itemView.findViewById<View>(R.id.landingPageItemTitle) as? BetterTextView
    private val detailView get() = itemView.findViewById<View>(R.id.landingPageItemDetail) as? BetterTextView
    private val imageView get() = itemView.findViewById<View>(R.id.landingPageItemImage) as? ImageView

    override fun setItem(page: LandingPage) {
        titleView?.text = page.title
        detailView?.text = page.detail
        // With no imageUrl, the image view is left untouched and keeps whatever it showed before.
        page.imageUrl?.let {
            imageView?.loadImage(it)
        }
    }
}
