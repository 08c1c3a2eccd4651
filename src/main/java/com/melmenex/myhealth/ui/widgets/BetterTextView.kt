/*
 * An AppCompatTextView subclass that adds a strikethrough toggle through paint flags, a bone
 * placeholder mode and vertical padding that imitates a line height. The attribute constructor
 * reads the raw line-height and text-size values as strings. When both are given in sp, it pads
 * the top and bottom by half their difference. The two code constructors pass through the
 * attribute constructor with no attribute set, then set the text, a 16sp size and an alignment.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.util.setTextWithColor
import com.melmenex.myhealth.util.spToPx
import com.centivo.participant.R
import app.main.AppThemeAttrs

open class BetterTextView : AppCompatTextView {

    var strikethrough: Boolean
        get() = (paintFlags and Paint.STRIKE_THRU_TEXT_FLAG) > 0
        set(value) {
            if (value) {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                // Inverting the flag clears only the strikethrough bit and leaves every other
                // paint flag as it was.
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

    fun setBone(bone: Boolean) {
        // Passing false does nothing, so an earlier bone background and transparent text color
        // stay in place.
        if (bone) {
            setBackgroundResource(R.drawable.bone)
            setTextColor(ContextCompat.getColor(context, R.color.transparent))
        }
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        with(context.obtainStyledAttributes(set, AppThemeAttrs.BetterTextView)) {
            // coerceToString renders a dimension with its unit, for example "24.0sp". That suffix
            // is what the sp check below tests for.
            val userLineHeight = if (hasValue(2)) {
                peekValue(2).coerceToString().toString()
            } else ""
            val userTextSize = if (hasValue(0)) {
                peekValue(0).coerceToString().toString()
            } else ""
            setBone(getBoolean(1, false))
            // The TypedArray is recycled before the padding work. The values it needs were already
            // copied out as strings.
            recycle()

            // If either value uses dp, px or no unit, no padding is applied. For example, "24.0sp"
            // and "16.0sp" become 24 and 16 once dropLast(2) strips the unit.
            if (userLineHeight.endsWith("sp") &&
                    userTextSize.endsWith("sp")) {
                adjustVerticalPadding(userLineHeight.dropLast(2).toFloat(),
                                      userTextSize.dropLast(2).toFloat())
            }
        }
    }

    /**
     * Applies half of the difference between the line height and the text size
     * as equal padding above and below the text.
     *
     * @param measureLineHeightInSp the text line height in sp, e.g. 24.
     * @param measureTextSizeInSp the text size in sp, e.g. 16.
     */
    fun adjustVerticalPadding(measureLineHeightInSp: Float, measureTextSizeInSp: Float) {
        // The current start and end padding are kept, so only the top and bottom change.
        val startPadding = paddingStart
        val endPadding = paddingEnd
        // With a line height of 24 and a text size of 16, the padding is (24 - 16) / 2 = 4sp. That
        // is converted to pixels and truncated by toInt. A line height smaller than the text size
        // gives negative padding.
        val verticalPadding = spToPx((measureLineHeightInSp - measureTextSizeInSp) / 2).toInt()
        setPaddingRelative(startPadding, verticalPadding, endPadding, verticalPadding)
    }

    constructor(context: Context, text: String?, style: String?) : this(context, null) {
        setTextWithColor(text, style)
        // The textSize setter reads its value in sp.
        textSize = 16f
        textAlignment = TEXT_ALIGNMENT_CENTER
    }

    constructor(context: Context, text: String, textColorRes: Int) : this(context, null) {
        this.setText(text)
        textSize = 16f
        textAlignment = TEXT_ALIGNMENT_TEXT_START
        setTextColor(ContextCompat.getColor(context, textColorRes))
    }
}
