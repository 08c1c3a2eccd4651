/*
 * A small card label whose background and text colors come from one of two theme-indexed pairs,
 * picked by the negative flag. Attributes supply the initial text and flag during construction,
 * after the tag layout is inflated so the text view can be found.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.melmenex.myhealth.util.getThemeColor
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView

class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : MaterialCardView(context, attrs) {
    /**
     * Every assignment repaints through updateColors, including the false assignment made in init,
     * so a tag gets its colors even when the attribute is unset.
     */
    var negative: Boolean = false
        set(value) {
            field = value
            updateColors()
        }

    init {
        inflate(context, R.layout.tag_view, this)
        // Indices into the TagView styleable
        context.obtainStyledAttributes(attrs, R.styleable.TagView).run {
            // Text is set before negative, but the order does not matter since updateColors only
            // touches colors.
            text = getString(0)
            negative = getBoolean(1, false)
            recycle()
        }
    }

    // Null when the view is missing or not of the expected type
    private val textView
        get() = try {
            findViewById<View>(R.id.tagViewText) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    var text: String?
        get() = textView?.text?.toString()
        set(value) {
            textView?.text = value
        }

    // Colors are read by index from the BaseAppTheme styleable
    private fun updateColors() {
        // true selects the negative pair at indices 39 and 94; false selects indices 38 and 93.
        when (negative) {
            true -> {
                setCardBackgroundColor(context.getThemeColor(R.styleable.BaseAppTheme, 39))
                textView?.setTextColor(context.getThemeColor(R.styleable.BaseAppTheme, 94))
            }
            else -> {
                setCardBackgroundColor(context.getThemeColor(R.styleable.BaseAppTheme, 38))
                textView?.setTextColor(context.getThemeColor(R.styleable.BaseAppTheme, 93))
            }
        }
    }
}
