/*
 * A ConstraintLayout that inflates button_view, with a Button and a ProgressBar, and wraps them as
 * one configurable button. Private fields hold the style state (flavor, negative, complete, bone,
 * corner radius and the saved end icon). updateStyle rebuilds the button's background, text color
 * and spinner tint from those fields. The negative, flavor and setButtonComplete setters call it
 * after they change the state. Clicks on the inner button go to a stored lambda, and setLoading
 * swaps the visible text for the spinner while leaving the stored text and icon alone.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.setTextWithColor
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.dpToPx
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.expandTouchTarget
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.spToPx
import com.centivo.participant.R
import app.main.AppThemeAttrs

class ButtonView : ConstraintLayout {

    /**
     * This is the saved end icon. The complete check mark and the loading state hide it
     * temporarily without overwriting it, so it can be put back later.
     */
    private var iconResId: Int = 0
    /**
     * The inner button's click listener calls whatever lambda is stored here at click time, so
     * replacing it needs no new registration.
     */
    private var onClickListener: (() -> Unit)? = null
    private var bone: Boolean = false
    private var negativeValue = false
    /**
     * Only the value 15 selects the 15 drawables. Any other value falls back to the 8 set.
     */
    private var cornerRadius: Int = 0
    private var complete: Boolean = false
    private var flavorValue: Int = 0

    var text: String? = null
        set(value) {
            field = value
            // While loading, the new text is stored but not shown. setLoading(false) displays it
            // later.
            if (!isLoading())
                button?.text = value
        }

    var negative: Boolean
        get() = negativeValue
        set(value) {
            negativeValue = value
            updateStyle()
        }

    var flavor: Int
        get() = flavorValue
        set(value) {
            // A value other than the four constants is ignored, and the previous flavor and style
            // stay in effect.
            when (value) {
                FLAVOR_PRIMARY,
                FLAVOR_SECONDARY,
                FLAVOR_TERTIARY,
                FLAVOR_LINK -> {
                    flavorValue = value
                    updateStyle()
                }
            }
        }

    var textColor: Int
          get() = button?.currentTextColor ?: -1
          set(value) { button?.setTextColor(value) }

    private val button: Button?
        get() = findViewById<View>(R.id.buttonViewButton) as? Button

    private val progressBar: ProgressBar?
        get() = findViewById<View>(R.id.buttonViewProgress) as? ProgressBar

    /**
     * This constructor is for creating the view from code; it passes a null attribute set, so
     * every attribute takes its default.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        inflate(context, R.layout.button_view, this)

        context.obtainStyledAttributes(set, AppThemeAttrs.ButtonView).run {
            val textAlignment = getInt(9, TEXT_ALIGNMENT_CENTER)
            negativeValue = getBoolean(16, false)
            // This assignment goes through the text setter, so the button already shows the text
            // before the style is applied.
            text = getString(5)
            complete = getBoolean(14, false)
            val startDrawableResId = getResourceId(7, 0)
            // The start drawable replaces all four slots; the end drawable set below keeps the
            // start one, so both attributes can be set.
            if (startDrawableResId != 0) setStartDrawable(startDrawableResId)

            val compoundDrawablePadding = getDimension(6, 0f).toInt()
            // Opaque white is the default here, and it is checked again below. An explicit white
            // tint is therefore handled the same as no tint.
            val compoundDrawableTint = getColor(12, 0xFFFFFFFF.toInt())

            val endDrawableResId = getResourceId(8, 0)
            // setIconResource keeps the start drawable in slot 0, so an icon set here sits next to
            // a start drawable. The id is also saved as iconResId.
            if (endDrawableResId != 0) setIconResource(endDrawableResId)

            button?.let { it.minimumWidth = getDimensionPixelSize(4, 0) }
            setButtonEnabled(getBoolean(0, true))
            // The container takes no clicks or focus, so touches reach the inner button, which
            // holds the real click listener.
            isClickable = false
            isFocusable = false

            val width = getLayoutDimension(2, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            val height = getLayoutDimension(3, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // The 16sp default is converted to pixels here because setTextSize below uses
            // COMPLEX_UNIT_PX.
            val textSize = getDimension(1, this@ButtonView.spToPx(16f))
            val minHorizontalTouchSize = getDimension(18, 0f).toInt()
            val topTouchSize = getDimension(21, 0f)
            val rightTouchSize = getDimension(20, 0f)
            val leftTouchSize = getDimension(22, 0f)
            val bottomTouchSize = getDimension(19, 0f)
            bone = getBoolean(13, false)
            // Both defaults are 15dp. These values are applied as start and end padding, not as
            // absolute left and right.
            val textPaddingLeft = getDimension(10, this@ButtonView.dpToPx(15f))
            val textPaddingRight = getDimension(11, this@ButtonView.dpToPx(15f))
            cornerRadius = getInt(17, 8)
            // The default of 2 is FLAVOR_SECONDARY. The field is assigned directly, so the value
            // is not checked. updateStyle draws any unknown value with the secondary colors.
            flavorValue = getInt(15, 2)

            button?.apply {
                setTextAlignment(textAlignment)
                layoutParams.width = width
                layoutParams.height = height
                this.compoundDrawablePadding = compoundDrawablePadding
                if (compoundDrawableTint != 0xFFFFFFFF.toInt())
                    compoundDrawableTintList = ColorStateList.valueOf(compoundDrawableTint)
                setPaddingRelative(textPaddingLeft.toInt(), 0, textPaddingRight.toInt(), 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                setText(this@ButtonView.text)

                // Each side uses its own attribute when it is greater than 0, and
                // minHorizontalTouchSize otherwise. For example, with top at 0 and left at 12px,
                // the top gets the minimum and the left gets 12.
                expandTouchTarget(if (topTouchSize > 0) topTouchSize.toInt() else minHorizontalTouchSize,
                                  if (leftTouchSize > 0) leftTouchSize.toInt() else minHorizontalTouchSize,
                                  if (rightTouchSize > 0) rightTouchSize.toInt() else minHorizontalTouchSize,
                                  if (bottomTouchSize > 0) bottomTouchSize.toInt() else minHorizontalTouchSize)

                setOnClickListener { onClickListener?.invoke() }

                // TODO - how to handle bone button here?
                if (bone) isEnabled = false
            }
            // The style is applied only after the bone, complete, negative, cornerRadius and
            // flavor fields are all read, because every apply method depends on them.
            updateStyle()
            // This clears any padding on the container, so the inner button's own padding sets the
            // spacing.
            setPaddingRelative(0, 0, 0, 0)
            recycle()
        }
    }

    fun configure(buttonText: String?, listener: () -> Unit) {
        text = buttonText
        setOnClickListener(listener)
    }

    /**
     * With default set to false the icon is shown without replacing the saved one. This is how the
     * check mark and the loading state leave iconResId untouched. The start drawable is kept.
     */
    fun setIconResource(iconId: Int, default: Boolean = true) {
        // The existing start drawable in slot 0 is passed back in, and only the end slot changes.
        // An id of 0 clears the end icon.
        button?.run { setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], null, if (iconId == 0) null else ContextCompat.getDrawable(context, iconId), null) }
        if (default) iconResId = iconId
    }

    fun setStartDrawable(startId: Int) {
        // This replaces all four slots, which removes any end icon that is showing. iconResId is
        // left unchanged.
        button?.setCompoundDrawablesRelativeWithIntrinsicBounds(startId, 0, 0, 0)
    }

    fun setButtonComplete(complete: Boolean) {
        // Only the primary style reads complete, showing a check mark and the complete background.
        // The other flavors look the same either way.
        this.complete = complete
        updateStyle()
    }

    private fun updateStyle() {
        when (flavor) {
            FLAVOR_PRIMARY -> applyPrimaryColors()
            FLAVOR_SECONDARY -> applySecondaryColors()
            FLAVOR_TERTIARY -> applyTertiaryColors()
            FLAVOR_LINK -> applyLinkColors()
            else -> applySecondaryColors()
        }
    }

    fun setButtonEnabled(enabled: Boolean) {
        if (enabled) {
            button?.enableView()
        }
        else {
            button?.disableView()
        }
    }

    fun setTextAndStyle(text: String?, style: String?) {
        // This writes straight to the inner button and leaves the text field alone. A later
        // setLoading(false) shows the stored text again instead of this one.
        button?.setTextWithColor(text, style)
    }

    fun setOnClickListener(listener: () -> Unit) { onClickListener = listener }

    private fun applyPrimaryColors() {
        val tintColor = if (bone) resolveColor(R.color.colorTransparent) else context.getThemeColor(AppThemeAttrs.BaseAppTheme, 25)

        // The check mark is shown with default set to false, so iconResId survives. A button that
        // is not complete gets its saved icon back. The other flavors never touch the end icon.
        if (complete) {
            setIconResource(R.drawable.ic_check, false)
        }
        else {
            setIconResource(iconResId)
        }
        // Bone takes priority over negative, and negative over complete. For example, a button
        // that is both negative and complete gets the negative background but still shows the
        // check mark.
        val bgResId = if (cornerRadius == 15) {
            when {
                bone -> R.drawable.button_bone_15_bg
                negative -> R.drawable.button_primary_negative_15_bg
                complete -> R.drawable.button_primary_complete_15_bg
                else -> R.drawable.button_primary_15_bg
            }
        } else {
            when {
                bone -> R.drawable.button_bone_8_bg
                negative -> R.drawable.button_primary_negative_8_bg
                complete -> R.drawable.button_primary_complete_8_bg
                else -> R.drawable.button_primary_8_bg
            }
        }
        button?.apply {
            setBackgroundResource(bgResId)
            setTextColor(tintColor)
            setRippleForeground()
        }
        // The spinner uses the same tint as the text, so the loading state matches the button's
        // colors.
        progressBar?.indeterminateTintList = ColorStateList.valueOf(tintColor)
    }

    private fun applySecondaryColors() {
        val tintColor = if (bone) {
            resolveColor(R.color.colorTransparent)
        } else if (negative) {
            context.getThemeColor(AppThemeAttrs.BaseAppTheme, 22)
        } else {
            context.getThemeColor(AppThemeAttrs.BaseAppTheme, 30)
        }

        val bgResId = if (cornerRadius == 15) {
            when {
                bone -> R.drawable.button_bone_15_bg
                negative -> R.drawable.button_secondary_negative_15_bg
                else -> R.drawable.button_secondary_15_bg
            }
        } else {
            when {
                bone -> R.drawable.button_bone_8_bg
                negative -> R.drawable.button_secondary_negative_8_bg
                else -> R.drawable.button_secondary_8_bg
            }
        }
        button?.apply {
            setBackgroundResource(bgResId)
            setTextColor(tintColor)
            setRippleForeground()
        }
        progressBar?.indeterminateTintList = ColorStateList.valueOf(tintColor)
    }

    private fun applyTertiaryColors() {
        val tintColor = if (bone) {
            resolveColor(R.color.colorTransparent)
        } else if (negative) {
            context.getThemeColor(AppThemeAttrs.BaseAppTheme, 22)
        } else {
            context.getThemeColor(AppThemeAttrs.BaseAppTheme, 30)
        }

        button?.apply {
            // Tertiary has no background drawable. The background is just transparent, so only the
            // text and the ripple show.
            setBackgroundColor(resolveColor(R.color.colorTransparent))
            setTextColor(tintColor)
            setRippleForeground()
        }
        progressBar?.indeterminateTintList = ColorStateList.valueOf(tintColor)
    }

    private fun applyLinkColors() {
        val tintColor =
                context.getThemeColor(AppThemeAttrs.BaseAppTheme, if (negative) 22 else 30)
        button?.apply {
            // setTextAppearance applies the style's text attributes, which can include a color.
            // setTextColor has to run after it so the theme tint takes effect.
            setTextAppearance(context, R.style.ButtonViewLink)
            setBackgroundColor(resolveColor(R.color.colorTransparent))
            setTextColor(tintColor)
            setRippleForeground()
        }
        progressBar?.indeterminateTintList = ColorStateList.valueOf(tintColor)
    }

    /**
     * Turning loading off restores the stored text and the end icon (the check mark for a complete
     * primary button, otherwise the saved icon), and it always enables the button.
     */
    fun setLoading(loading: Boolean) {
        // Loading blanks the visible text but leaves the text field alone, and turning loading off
        // puts that stored text back.
        button?.text = if (loading) "" else text
        // INVISIBLE keeps the spinner's layout space when it is hidden, so the layout does not
        // shift when loading toggles.
        progressBar?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        // For example, a complete primary button that stops loading gets ic_check back, and a
        // secondary one gets iconResId. In every case default is false, so the saved icon is not
        // overwritten.
        setIconResource(if (loading) 0 else if (complete && flavor == FLAVOR_PRIMARY) R.drawable.ic_check else iconResId, false)
        button?.isEnabled = !loading
    }

    fun isLoading(): Boolean {
        // There is no separate loading flag. The state is read from the spinner's visibility, so a
        // missing progress bar always reads as not loading.
        return progressBar?.visibility == View.VISIBLE
    }

    private fun resolveColor(colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    companion object {
        const val FLAVOR_PRIMARY = 1
        const val FLAVOR_SECONDARY = 2
        const val FLAVOR_TERTIARY = 3
        const val FLAVOR_LINK = 4
    }
}
