/*
 * A card that shows text with an optional icon and title, and restyles whenever the title or the
 * active flag changes. updateStyle is the one place styling is applied. Whether a title is present
 * picks one of two layouts: title shown with one padding pair, or title hidden with another.
 * isActive separately picks the text colors, the card background and the icon tint. Colors and
 * sizes come from BaseAppTheme attributes by index, so each of the four title/active combinations
 * gets its own text color.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeDimension
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import app.main.AppThemeAttrs

class PillView(context: Context, attrs: AttributeSet) : com.google.android.material.card.MaterialCardView(context, attrs) {

    /**
     * Reading always yields -1. Setting -1 hides the icon, and any other resource id shows it with
     * that drawable.
     */
    @set:DrawableRes
    var icon: Int
        get() = -1
        set(value) {
            if (value != -1) {
                getIconImageView()?.also {
                    it.setImageResource(value)
                    it.showView()
                }
            } else {
                getIconImageView()?.hideView()
            }
        }

    /**
     * Starts true, so the updateStyle call triggered by the title setter during init styles the
     * card as active before the attribute value arrives.
     */
    private var active = true

    var isActive: Boolean
        get() = active
        set(value) {
            active = value
            updateStyle()
        }

    /**
     * A value of zero or less means no limit is applied. updateStyle sets maxLines on the text
     * view only when this is positive, so lowering it to 0 leaves the text view's previous limit
     * in place.
     */
    private var maxLines = -1

    var text: String?
        get() = getTextView()?.text?.toString()
        set(value) {
            getTextView()?.text = value
        }

    var title: String? = null
        set(value) {
            field = value
            updateStyle()
        }

    init {
        inflate(context, R.layout.pill_view, this)
        cardElevation = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 9)
        radius = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 6)
        strokeWidth = 0
        val attributes: TypedArray = context.obtainStyledAttributes(attrs, AppThemeAttrs.PillView)
        text = attributes.getString(1)
        // Read before title and isActive, because their setters call updateStyle, which applies
        // this limit.
        maxLines = attributes.getInt(2, -1)
        icon = attributes.getResourceId(3, -1)
        title = attributes.getString(4)
        isActive = attributes.getBoolean(0, true)
        attributes.recycle()
        // The isActive setter has already restyled with every attribute in place, so this call
        // repeats that result.
        updateStyle()
    }

    private fun applyActiveLayout() {
        getTitleTextView()?.setTextOrHide(title)
        if (isActive) {
            getTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 90))
            getTitleTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 89))
        } else {
            getTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 88))
            getTitleTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 87))
        }
        val horizontalPadding = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 77).toInt()
        val verticalPadding = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 82).toInt()
        // Padding goes on the inner pillViewLayout, not on the card. It follows the title layout
        // while the card's radius and elevation stay fixed.
        getLayout()?.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    private fun applyInactiveLayout() {
        getTitleTextView()?.hideView()
        if (isActive)
            getTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 85))
        else
            getTextView()?.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 86))
        val horizontalPadding = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 76).toInt()
        val verticalPadding = context.getThemeDimension(AppThemeAttrs.BaseAppTheme, 81).toInt()
        getLayout()?.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    private fun getIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.pillViewIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getLayout(): ConstraintLayout? =
        try {
            findViewById<View>(R.id.pillViewLayout) as? ConstraintLayout
        } catch (e: ClassCastException) {
            null
        }

    private fun getTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.pillViewText) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getTitleTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.pillViewTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun updateStyle() {
        if (maxLines > 0)
            getTextView()?.maxLines = maxLines
        // Null and empty titles both take the title-less layout. For example, title = "" hides the
        // title view even when isActive is true.
        if (title.isNullOrEmpty()) {
            applyInactiveLayout()
        } else {
            applyActiveLayout()
        }
        if (isActive) {
            setCardBackgroundColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 27))
            getIconImageView()?.imageTintList = ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 59))
        } else {
            setCardBackgroundColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 28))
            getIconImageView()?.imageTintList = ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 60))
        }
    }
}
