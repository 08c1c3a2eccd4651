/*
 * Shows an icon over a tinted background image, both inflated from nav_icon_view, with the
 * drawable and tint color taken from XML attributes or set in code. Background color calls are
 * redirected to a tint on the background image instead of the frame's own background.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.centivo.participant.R
import app.main.AppThemeAttrs

class NavIconView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    @get:DrawableRes
    @setparam:DrawableRes
    var icon: Int
        get() = -1
        set(value) {
            if (value != -1)
                getIconImageView()?.setImageResource(value)
        }

    init {
        inflate(context, R.layout.nav_icon_view, this)
        if (attrs != null) {
            val attributes: TypedArray =
                getContext().obtainStyledAttributes(attrs, AppThemeAttrs.NavIconView)
            icon = attributes.getResourceId(1, -1)
            // Here -1 doubles as the no-value marker, so a color whose int is -1 (opaque white,
            // 0xFFFFFFFF) is not applied.
            attributes.getColor(0, -1).let { background ->
                if (background != -1)
                    setBackgroundColor(background)
            }
            attributes.recycle()
        }
    }

    private fun getIconBackgroundImageView(): ImageView? =
        try {
            findViewById<View>(R.id.navIconViewBackground) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getIconImageView(): ImageView? =
        try {
            findViewById<View>(R.id.navIconViewIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    override fun setBackgroundColor(color: Int) {
        getIconBackgroundImageView()?.imageTintList = ColorStateList.valueOf(color)
    }
}
