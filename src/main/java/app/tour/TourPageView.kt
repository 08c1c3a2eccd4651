/*
 * A vertical card view that renders one TourPage and reports button taps as integer codes: 2 for
 * next, 0 for cancel and 1 for close. The init block inflates the layout and adjusts the card
 * margin before the secondary constructor fills in content. This order holds because Kotlin runs
 * init blocks as part of the primary constructor, ahead of a secondary constructor body. Each
 * child view is found by id on every access, and a missing or wrong-typed view yields null, so the
 * step using it is skipped.
 */
package app.tour

import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView

class TourPageView(context: Context) : LinearLayout(context) {

    constructor(ctx: Context, page: TourPage, onClickListener: (Int) -> Unit) : this(ctx) {
        titleTextView?.run { setTextOrRender(page.title, true) }
        imageView?.run { setImageResource(page.imageRes) }
        nextButtonView?.configure(page.nextLabel) { onClickListener(2) }
        cancelButtonView?.run {
            // A missing cancel label makes the button INVISIBLE, so it still takes up space. A
            // missing close label uses GONE, which removes it from the layout. configure is still
            // called with the null label in both cases.
            visibility = if (page.cancelLabel == null) INVISIBLE else VISIBLE
            configure(page.cancelLabel) { onClickListener(0) }
        }
        closeButtonView?.run {
            visibility = if (page.closeLabel == null) GONE else VISIBLE
            configure(page.closeLabel) { onClickListener(1) }
        }
        messageTextView?.run {
            setTextOrHide(page.message)
            // Links are added after setTextOrHide, so they apply to the message text just set.
            LinkifyCompat.addLinks(this, 15)
        }
    }

    init {
        inflate(context, R.layout.tour_page_view, this)
        orientation = VERTICAL
        // A transparent background leaves only the card visible over the dialog.
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        val point = context.getWindowSize()
        // Adds the window height in pixels to the card's existing bottom margin; for example, 16
        // px on a 1920 px tall window becomes 1936 px. It is skipped when the card is missing or
        // its params are not margin params.
        cardView?.run { layoutParams as? ViewGroup.MarginLayoutParams }?.run { bottomMargin += point.height }
    }

    /**
     * Looked up on every access rather than cached, like the other view getters below; null when
     * the id is absent or the view is not a ButtonView.
     */
    private val cancelButtonView: ButtonView?
        get() = try {
            findViewById<View>(R.id.tourPageViewCancel) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val cardView: MaterialCardView?
        get() = try {
            findViewById<View>(R.id.tourPageViewCard) as? MaterialCardView
        } catch (e: ClassCastException) {
            null
        }

    private val closeButtonView: ButtonView?
        get() = try {
            findViewById<View>(R.id.tourPageViewClose) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val imageView: ImageView?
        get() = try {
            findViewById<View>(R.id.tourPageViewImage) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val messageTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.tourPageViewMessage) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val nextButtonView: ButtonView?
        get() = try {
            findViewById<View>(R.id.tourPageViewNext) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val titleTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.tourPageViewTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
}
