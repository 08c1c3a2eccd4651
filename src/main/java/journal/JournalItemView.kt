/*
 * A list row view that inflates one of five layouts, chosen by its view type, and binds a
 * JournalEntry2 into it. The layout is inflated into the row itself during construction, so later
 * view lookups find only the views that layout contains. A lookup that finds no view, or a view of
 * another type, returns null and its binding is skipped. setItem sends each entry subtype to its
 * own setter. Entry rows with thumbnails get a new ThumbnailAdapter on a StackView, which loads
 * each thumbnail's base64 contents into an image view.
 */
package journal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.StackView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R
import journal.JournalEntry2.Companion.Thumbnail
import journal.JournalEntry2.EmptyEntry
import journal.JournalEntry2.Entry as Entry2
import journal.JournalEntry2.Header

class JournalItemView(parent: ViewGroup, private val viewType: Int) : LinearLayout(parent.context), ItemBinder<JournalEntry2> {

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The layout getter is read here, during construction; it depends only on viewType, which
        // is already set by this point.
        inflate(context, layout, this)
    }

    /**
     * Each getter below looks its view up again on every call rather than caching it. It yields
     * null when the inflated layout lacks the id or holds a view of another type, so the setters
     * can call any getter on any row type.
     */
    private fun getEmptyEntryTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewEmptyEntryText) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun getEntryDateTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewEntryDate) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun getEntryFullDivider(): View? = try {
        findViewById(R.id.journalItemViewEntryFullDivider) as? View
    } catch (e: ClassCastException) { null }

    private fun getEntryIconImageView(): ImageView? = try {
        findViewById(R.id.journalItemViewEntryIcon) as? ImageView
    } catch (e: ClassCastException) { null }

    private fun getEntryPartialDivider(): View? = try {
        findViewById(R.id.journalItemViewEntryPartialDivider) as? View
    } catch (e: ClassCastException) { null }

    private fun getEntryTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewEntryText) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun getEntryTimeTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewEntryTime) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun getEntryTypeTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewEntryType) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun getHeaderTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewHeaderText) as? BetterTextView
    } catch (e: ClassCastException) { null }

    // Any view type other than 1..4 uses the skeleton layout.
    private val layout: Int get() {
        val result = when (viewType) {
            1 -> R.layout.journal_item_view_empty_entry
            2 -> R.layout.journal_item_view_entry
            3 -> R.layout.journal_item_view_header
            4 -> R.layout.journal_item_view_sticky_header
            else -> R.layout.journal_item_view_skeleton
        }
        return result
    }

    private fun getStickyHeaderTextView(): BetterTextView? = try {
        findViewById(R.id.journalItemViewStickyHeaderText) as? BetterTextView
    } catch (e: ClassCastException) { null }

    private fun setEmptyEntryItem(b: EmptyEntry) {
        getEmptyEntryTextView()?.text = b.text
    }

    private fun setEntryItem(c: Entry2) {
        // Only the first four characters of dateOfMonth are shown; for example, a value of "March
        // 3" would show as "Marc".
        getEntryDateTextView()?.setTextOrHide(c.dateOfMonth.take(4))
        // Only one of the two dividers is visible at a time: the full one when the row has a date,
        // and the partial one when dateOfMonth is empty.
        getEntryFullDivider()?.visibility = if (c.dateOfMonth.isNotEmpty()) View.VISIBLE else View.GONE
        getEntryPartialDivider()?.visibility = if (c.dateOfMonth.isEmpty()) View.VISIBLE else View.GONE
        getEntryIconImageView()?.setImageResource(c.icon)
        getEntryTypeTextView()?.text = c.type
        getEntryTimeTextView()?.text = c.time

        // A new adapter is built on every bind, so a reused row does not show the previous entry's
        // thumbnails. With no thumbnails the stack view is hidden, but its old adapter stays
        // attached.
        entryThumbnailsStackView?.apply {
            if (c.thumbnails.isNotEmpty()) {
                val adapter = ThumbnailAdapter(this@JournalItemView.context, c.thumbnails)
                this.adapter = adapter
                showView()
                adapter.notifyDataSetChanged()
            } else {
                hideView()
            }
        }
        getEntryTextView()?.text = c.text
    }

    /**
     * The header and sticky-header layouts each contain only one of these two text views, so only
     * the view that exists receives the text.
     */
    private fun setHeaderItem(d: Header) {
        getHeaderTextView()?.text = d.text
        getStickyHeaderTextView()?.text = d.text
    }

    /**
     * Kept in each thumbnail view's tag so that a reused view does not have to look up its image
     * view again.
     */
    class ThumbnailViewHolder(
        val imageView: ImageView
    )

    /**
     * Adapter for the stack view of image thumbnails. Inflates the thumbnail item views
     * and binds the thumbnail images as well.
     *
     * @param ctx the context for inflater creation/view inflation
     * @param   thumbnails  the thumbnails to show
     */
    inner class ThumbnailAdapter(ctx: Context, private val thumbnails: List<Thumbnail>) : BaseAdapter() {
        private val inflater = LayoutInflater.from(ctx)

        override fun getCount(): Int = thumbnails.size
        override fun getItem(position: Int): Any = thumbnails[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The cast below relies on every convertView having been created by this branch, which
            // is where the ThumbnailViewHolder tag is set.
            val v = convertView ?: inflater.inflate(R.layout.journal_item_view_thumbnail_item, parent, false).also {
                it.tag = ThumbnailViewHolder(
                    it.findViewById(R.id.journalItemViewThumbnailItemImage)
                )
            }

            with (v.tag as ThumbnailViewHolder) {
                // If the position is out of range or contents is null, the image view is left
                // unchanged, so a reused view can keep its earlier image.
                thumbnails.getOrNull(position)?.contents?.also {
                    imageView.loadBase64Image(it)
                }
            }
            return v
        }
    }

    /**
     * Public, unlike the other lookups, but it follows the same null-on-miss rule.
     */
    val entryThumbnailsStackView: StackView? get() = try {
        findViewById(R.id.journalItemViewEntryThumbnails) as? StackView } catch (e: ClassCastException) { null }

    override fun setItem(item: JournalEntry2) {
        // View type 0 is the skeleton placeholder, which has nothing to bind.
        if (viewType == 0) return

        // Any subtype not listed here leaves the row unbound.
        when (item) {
            is Header -> setHeaderItem(item)
            is Entry2 -> setEntryItem(item)
            is EmptyEntry -> setEmptyEntryItem(item)
        }
    }
}
