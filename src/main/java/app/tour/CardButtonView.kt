/*
 * A Material card styled as a selectable tile with an icon, a label and a check mark, built either
 * from XML attributes or from a Props value. Both constructors inflate the same layout; the Props
 * constructor first runs the attribute constructor with null attributes, then overrides size,
 * corner radius, label, icon and checked state. The private checked flag is the only state, and
 * updateAppearance turns it into colors, icon background and check-mark visibility, so every
 * change to checked has to be followed by that call.
 */
package app.tour

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.main.AppThemeAttrs
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView

class CardButtonView : MaterialCardView {

    /**
     * Sizes are in dp and are converted to pixels in setProps; by default a card is 100 by 96 dp
     * with a 13 dp corner radius.
     */
    data class Props(
        val icon: Int,
        val label: String,
        val checked: Boolean,
        val value: String,
        val widthInDp: Int = 100,
        val heightInDp: Int = 96,
        val cardRadiusInDp: Int = 13
    )

    // ===============================================================================================================

    private var checked = false

    // ===============================================================================================================

    private fun checkedImageView(): ImageView? = findViewById<ImageView>(R.id.checked)

    private fun iconImageView(): ImageView? = findViewById<ImageView>(R.id.icon)

    private fun labelTextView(): TextView? = findViewById<TextView>(R.id.label)

    // ===============================================================================================================

    private fun updateAppearance() {
        // Checked cards get a turquoise background, white label, selected icon background and a
        // visible check mark; unchecked cards get the reverse with a dark grey label.
        if (checked) {
            this.setCardBackgroundColor(ContextCompat.getColor(context, R.color.turquoise_blue))
            labelTextView()?.setTextColor(ContextCompat.getColor(context, R.color.white))
            iconImageView()?.setBackgroundResource(R.drawable.ic_thumb_background_selected)
            checkedImageView()?.showView()
        } else {
            this.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            labelTextView()?.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
            iconImageView()?.setBackgroundResource(R.drawable.ic_thumb_background)
            checkedImageView()?.hideView()
        }
    }

    /**
     * The layout params are replaced outright with FrameLayout params sized from the Props, and
     * the checked state is set before updateAppearance so the colors match it.
     */
    private fun setProps(props: Props) {
        val layoutParams = FrameLayout.LayoutParams(this.dpToPxInt(props.widthInDp), this.dpToPxInt(props.heightInDp))
        this.layoutParams = layoutParams
        this.radius = this.dpToPxInt(props.cardRadiusInDp).toFloat()
        labelTextView()?.text = props.label
        iconImageView()?.setImageResource(props.icon)
        checked = props.checked

        @Suppress("UNUSED_VARIABLE")
        val value = props.value

        updateAppearance()
    }

    // ===============================================================================================================

    constructor(context: Context, props: Props) : this(context, null) {
        // The chained constructor has already inflated the layout and applied empty attribute
        // defaults, so these Props values win.
        setProps(props)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The layout is inflated into this card, so the findViewById helpers only return views
        // after this line.
        inflate(this.context, R.layout.card_button_view, this)

        // Attributes are read by position 0, 1 and 2 in the CardButtonView array; an icon id of -1
        // means the attribute is absent and leaves the layout's own icon, and recycle must be the
        // last use of the array.
        this.context.obtainStyledAttributes(attrs, AppThemeAttrs.CardButtonView).apply {
            checked = getBoolean(0, false)
            labelTextView()?.text = getString(1)
            val iconId = getResourceId(2, -1)
            if (iconId != -1) {
                iconImageView()?.setImageResource(iconId)
            }
            recycle()
        }

        // Makes the card receive touches and focus.
        isClickable = true
        isFocusable = true

        updateAppearance()
    }

    // ===============================================================================================================
}
