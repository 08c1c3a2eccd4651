/*
 * A single tab header card whose label color, background and stroke switch between two
 * theme-indexed color sets following View's selected state. Construction inflates the label
 * layout, reads the initial label and selection from attributes, then rounds only the top corners
 * so the tab sits flush on a body with square top corners. Every selection change, from attributes
 * or from callers, flows through the setSelected override into updateSelectionStyle.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeDimension
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily

class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : MaterialCardView(context, attrs) {

    init {
        inflate(context, R.layout.tab_view, this)
        cardElevation = this.context.getThemeDimension(R.styleable.BaseAppTheme, 10)
        // Indices into the TabView styleable
        context.obtainStyledAttributes(attrs, R.styleable.TabView).run {
            labelTextView?.setText(getString(1))
            // Assigning isSelected calls the overridden setSelected, so matching colors are
            // applied here even when the attribute is absent and the value is false.
            isSelected = getBoolean(0, false)
            recycle()
        }
        // Stroke width is fixed at 1 dp here; only the stroke color varies with selection.
        applyStrokeAndShape()
    }

    // Null when the view is missing or not of the expected type
    private val labelTextView
        get() = try {
            findViewById<View>(R.id.tabViewLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    var text: String?
        get() = labelTextView?.text?.toString()
        set(value) {
            labelTextView?.text = value
        }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // super runs first so updateSelectionStyle reads the new isSelected value.
        updateSelectionStyle()
    }

    private fun updateSelectionStyle() {
        if (isSelected) {
            labelTextView?.setTextColor(themeColor(92))
            setCardBackgroundColor(themeColor(35))
            strokeColor = themeColor(37)
        } else {
            labelTextView?.setTextColor(themeColor(91))
            setCardBackgroundColor(themeColor(34))
            strokeColor = themeColor(36)
        }
    }

    // Reads a color at the given index of the BaseAppTheme styleable
    private fun themeColor(resource: Int) = context.getThemeColor(R.styleable.BaseAppTheme, resource)

    private fun applyStrokeAndShape() {
        strokeWidth = dpToPxInt(1)
        val radius = context.getThemeDimension(R.styleable.BaseAppTheme, 7)
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, radius)
            .setTopRightCorner(CornerFamily.ROUNDED, radius)
            .setBottomLeftCornerSize(0f)
            .setBottomRightCornerSize(0f)
            .build()
    }
}
