/*
 * Renders a card with an icon, a label and a badge, filled either from XML attributes or from a
 * MoreItem. The init block inflates the layout and styles the card. Only when the card is inflated
 * from XML does it also read orientation, icon and text from styled attributes. The programmatic
 * constructor delegates with null attributes, so only its MoreItem values apply, and clicks report
 * the current item's name through a lambda listener.
 */
package ui.moreitem

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.main.AppThemeAttrs
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.melmenex.myhealth.util.dpToPx
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView

class MoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialCardView(context, attrs) {

    var item: MoreItem? = null
    /**
     * Reads and writes the label view directly; a read gives an empty string when the label view
     * is missing.
     */
    var text: String
        get() {
            return getLabelTextView()?.text?.toString().orEmpty()
        }
        set(value) {
            getLabelTextView()?.text = value
        }

    /**
     * Runs after init because it delegates to the primary constructor, so these values override
     * the inflated layout's defaults.
     */
    constructor(context: Context, item: MoreItem, orientation: Int, listener: (name: String) -> Unit) : this(context, null) {
        getLinearLayout()?.orientation = orientation
        this.item = item
        text = item.displayName
        getNavIconView()?.icon = item.icon
        getNavIconView()?.setBackgroundColor(ContextCompat.getColor(context, item.iconBackgroundColor))

        getBadgeTextView()?.setTextOrRender(item.badge)

        setOnClickListener(listener)
    }

    init {
        inflate(this.context, R.layout.more_item_view, this)
        // The card colour comes from the base theme attributes, and the elevation and corner
        // radius are given in dp and converted to pixels.
        setCardBackgroundColor(this.context.getThemeColor(AppThemeAttrs.BaseAppTheme, 33))
        this.cardElevation = dpToPx(3f)
        this.radius = dpToPx(13f)

        attrs?.let {
            this.context.obtainStyledAttributes(attrs, AppThemeAttrs.MoreItemView).run {
                getLinearLayout()?.orientation = getInt(R.styleable.MoreItemView_itemOrientation, LinearLayout.VERTICAL)
                // When the attribute is unset, -1 is passed straight to the icon view.
                getNavIconView()?.icon = getResourceId(R.styleable.MoreItemView_itemIcon, -1)
                text = getString(R.styleable.MoreItemView_itemText).orEmpty()
                // Recycling returns the TypedArray to the framework, so no attribute may be read
                // after this call.
                recycle()
            }
        }
    }

    // Passes the item's name, or an empty string when no item is set, to the listener.
    fun setOnClickListener(listener: (name: String) -> Unit) {
        super.setOnClickListener {
            // The item is read at click time rather than when the listener is set, so assigning a
            // new item later changes the reported name.
            listener(item?.name.orEmpty())
        }
    }

    // Child views are looked up on demand; null when missing or of another type.

    private fun getBadgeTextView(): BetterTextView? = try {
        this.findViewById(R.id.moreItemViewBadge)
    } catch (_: ClassCastException) {
        null
    }

    private fun getLabelTextView(): BetterTextView? = try {
        this.findViewById(R.id.moreItemViewName)
    } catch (_: ClassCastException) {
        null
    }

    private fun getLinearLayout(): LinearLayout? = try {
        this.findViewById(R.id.moreItemViewLayout)
    } catch (_: ClassCastException) {
        null
    }

    private fun getNavIconView(): NavIconView? = try {
        this.findViewById(R.id.moreItemViewIcon)
    } catch (_: ClassCastException) {
        null
    }

}
