/*
 * Shows one home-feed shortcut: an icon on a coloured background, a title and an optional bottom
 * border. The default constructor inflates the layout and adds the ripple; the full constructor
 * then fills the views from the item and installs the click callback. A click passes the item's
 * page to that callback.
 */
package app.homefeed

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R

class HomeFeedItemShortcutsView : ConstraintLayout {

    var item: HomeFeedItemShortcutsItem? = null

    /** The bottom border of this item. */
    private val bottomBorderView: View?
        get() = try { findViewById(R.id.homeFeedItemShortcutsItemBottomBorder) }
        catch (e: ClassCastException) { null }

    /** The icon view of this shortcut. */
    private val iconView: NavIconView?
        get() = try { findViewById(R.id.homeFeedItemShortcutsItemIcon) as? NavIconView }
        catch (e: ClassCastException) { null }

    /** The title of this shortcut. */
    private val titleTextView: BetterTextView?
        get() = try { findViewById(R.id.homeFeedItemShortcutsItemTitle) as? BetterTextView }
        catch (e: ClassCastException) { null }

    /**
     * The constructor for the [HomeFeedItemShortcutsView].
     *
     * @param context a context.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.home_feed_item_shortcuts_item, this)
        setRippleForeground()
    }

    /**
     * The constructor for the [HomeFeedItemShortcutsView].
     *
     * @param context a context.
     * @param item a [HomeFeedItemShortcutsItem].
     */
    constructor(context: Context, item: HomeFeedItemShortcutsItem, listener: (page: Page) -> Unit) : this(context) {
        this.item = item
        // Goes through the text property, which writes the title view.
        text = item.title
        iconView?.icon = item.icon
        iconView?.setBackgroundColor(ContextCompat.getColor(context, item.iconBackgroundColor))
        // GONE removes the border from the layout rather than just hiding it.
        bottomBorderView?.visibility = if (item.showBottomBorder) View.VISIBLE else View.GONE
        setOnClickListener(listener)
    }

    /**
     * Reads an empty string when the title view is missing or holds no text.
     */
    var text: String
    get() = titleTextView?.text?.toString() ?: ""
    set(value) {
        titleTextView?.text = value
    }

    fun setOnClickListener(listener : ((page: Page) -> Unit)) {
        // Replaces any earlier View click listener; the callback is captured in the new one.
        super.setOnClickListener { view -> onItemClick(listener, view) }
    }

    private fun onItemClick(listener: ((page: Page) -> Unit), view: View) {
        // Without an item, the click is ignored.
        val page = item?.page ?: return
        listener.invoke(page)
    }

}
