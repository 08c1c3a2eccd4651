/*
 * Builds a vertical, centered tile from category_view that shows a label over an icon, set either
 * from XML attributes or from a label and drawable id passed in code. The code constructor goes
 * through the XML constructor with null attributes, so inflation, view lookup and default padding
 * happen before its label and icon are applied.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.tintImageDrawable
import com.centivo.participant.R

class CategoryView : LinearLayout {

    private var labelTextView: BetterTextView? = null
    private var iconImageView: ImageView? = null

    /**
     * Reads and writes the inflated label view directly, and reads null if that view was not
     * found.
     */
    var label: String?
        get() = labelTextView?.text?.toString()
        set(value) {
            labelTextView?.text = value
        }

    /**
     * Because attrs is null here, the styled-attribute block is skipped, and these two lines are
     * the only setup beyond the defaults.
     */
    constructor(context: Context, label: String, icon: Int) : this(context, null) {
        labelTextView?.text = label
        iconImageView?.setImageResource(icon)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.category_view, this)
        labelTextView = findViewById(R.id.categoryViewLabel)
        iconImageView = findViewById(R.id.categoryViewIcon)
        orientation = VERTICAL
        val defaultPadding = dpToPxInt(13)
        setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
        gravity = Gravity.CENTER
        // The padding set just above is replaced by attribute 0, which falls back to the same
        // default. Each resource attribute uses -1 to mean absent, so the icon, background and
        // tint stay untouched unless XML sets them.
        attrs?.let {
            // Attributes are read by their index within R.styleable.CategoryView
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.CategoryView)

            val label = attributes.getString(1)
            labelTextView?.text = label

            val padding = attributes.getDimension(0, defaultPadding.toFloat()).toInt()
            setPadding(padding, padding, padding, padding)

            val icon = attributes.getResourceId(2, -1)
            if (icon != -1) {
                iconImageView?.setImageResource(icon)
            }

            val iconBackground = attributes.getResourceId(3, -1)
            if (iconBackground != -1) {
                iconImageView?.setBackgroundResource(iconBackground)
            }

            // The attribute holds a color resource id, which is resolved to a color value before
            // the icon is tinted.
            val iconTint = attributes.getResourceId(4, -1)
            if (iconTint != -1) {
                iconImageView?.let {
                    it.tintImageDrawable(ContextCompat.getColor(context, iconTint))
                }
            }

            attributes.recycle()
        }
    }
}
