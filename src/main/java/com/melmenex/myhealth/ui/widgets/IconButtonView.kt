/*
 * Composes an icon button from an inflated layout holding a background image, an image button and
 * a progress bar. Attributes set the icon, background, tints and padding in init; after that, the
 * properties act as write-only setters. Clicks on the inner image button are forwarded to a lambda
 * stored by setOnClickListener, and setLoading swaps the button for the spinner.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.main.AppThemeAttrs
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.centivo.participant.R

class IconButtonView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    /**
     * All four properties are write-only: their getters return null, and a null write is ignored.
     */
    var iconBackground: Int?
        get() = null
        set(value) {
            if (value != null) {
                backgroundImageView?.setImageResource(value)
            }
        }

    var iconBackgroundTint: Int?
        get() = null
        set(value) {
            if (value != null) {
                backgroundImageView?.imageTintList = ColorStateList.valueOf(value)
            }
        }

    var icon: Int?
        get() = null
        set(value) {
            if (value != null) {
                imageButton?.setImageResource(value)
            }
        }

    var iconTint: Int?
        get() = null
        set(value) {
            if (value != null) {
                imageButton?.imageTintList = ColorStateList.valueOf(value)
                // The spinner gets the same tint as the icon, so the loading state matches it.
                progressBar?.setIndeterminateTintList(
                    ColorStateList.valueOf(
                        value
                    )
                )
            }
        }

    private val backgroundImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.iconButtonViewBackground) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val imageButton: ImageButton?
        get() = try {
            findViewById<View>(R.id.iconButtonViewButton) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private val progressBar: ProgressBar?
        get() = try {
            findViewById<View>(R.id.iconButtonViewProgress) as? ProgressBar
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Replaced on every setOnClickListener call and null until the first one, so clicks before
     * that are ignored.
     */
    private var clickListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.icon_button_view, this)
        val a = context.obtainStyledAttributes(
            attrs,
            AppThemeAttrs.IconButtonView
        )
        // The container itself takes neither clicks nor focus; the inner image button receives
        // them.
        isClickable = false
        isFocusable = false

        val icon = a.getResourceId(
            0,
            -1
        )

        // -1 marks an absent attribute, in which case the icon the layout defines is kept.
        if (icon != -1) {
            this.icon = icon
        }

        val iconBackground =
            a.getResourceId(
                1,
                -1
            )

        if (iconBackground != -1) {
            this.iconBackground = iconBackground
        }

        val iconBackgroundTint =
            a.getColor(
                2,
                -1
            )

        // -1 is also opaque white, so check whether the attribute is set
        if (a.hasValue(2)) {
            this.iconBackgroundTint = iconBackgroundTint
        }

        val iconTint =
            a.getColor(
                4,
                -1
            )

        if (a.hasValue(4)) {
            this.iconTint = iconTint
        }

        val padding =
            a.getDimensionPixelOffset(
                3,
                0
            )

        // The same padding goes on both the button and the spinner so they share one inset. It
        // defaults to 0.
        imageButton?.setPadding(padding, padding, padding, padding)
        progressBar?.setPadding(padding, padding, padding, padding)
        a.recycle()

        imageButton?.setOnClickListener {
            clickListener?.invoke()
        }
    }

    fun setButtonEnabled(enabled: Boolean) {
        imageButton?.apply {
            if (enabled) enableView() else disableView()
        }
    }

    fun setLoading(loading: Boolean) {
        // INVISIBLE keeps both views in the layout, so the button does not change size while
        // loading. Ending a load re-enables the button even if setButtonEnabled(false) was called
        // earlier.
        progressBar?.visibility = if (loading) VISIBLE else INVISIBLE
        imageButton?.visibility = if (loading) INVISIBLE else VISIBLE
        imageButton?.isEnabled = !loading
    }

    /**
     * This overload takes a Kotlin lambda and stores it for the inner button, instead of
     * registering a listener on this view.
     */
    fun setOnClickListener(listener: () -> Unit) {
        clickListener = listener
    }
}
