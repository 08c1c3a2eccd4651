/*
 * Draws one weekday button in one of two layouts. The date layout has a day label, a date number
 * and a circle. The no-date layout has only a label inside a circle. The constructor reads the
 * label, date text, active, today and skipDate from attributes. Any later change to active, today
 * or skipDate re-runs updateAppearance, which shows one layout, hides the other and picks the
 * circle drawable, text color and bold style. dateOfMonth writes straight to the text view without
 * a redraw.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.centivo.participant.R
import app.main.AppThemeAttrs

class WeekdayButtonView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {
    // The setter redraws even when the value is unchanged.
    var active: Boolean = false
        set(value) {
            field = value
            updateAppearance()
        }
    var today: Boolean = false
        set(value) {
            field = value
            updateAppearance()
        }
    // Stored only in the date text view; it reads as an empty string if that view is missing.
    var dateOfMonth: String
        get() = dateTextView?.text?.toString().orEmpty()
        set(value) {
            dateTextView?.text = value
        }
    // The inverse of dateVisible; setting it switches between the two layouts.
    var skipDate: Boolean
        get() = !dateVisible
        set(value) {
            dateVisible = !value
            updateAppearance()
        }

    private var dateVisible: Boolean = false

    init {
        inflate(context, R.layout.weekday_button_view, this)

        // Attribute indices used below: 0 is active, 1 is the date text, 2 is the label, 3 is
        // skipDate and 4 is today.
        val array = context.obtainStyledAttributes(attrs, AppThemeAttrs.WeekdayButtonView)

        // The same label goes into both layouts, so switching modes keeps the label.
        val label = array.getString(2) ?: ""
        dayTextView?.text = label
        noDateLabelTextView?.text = label
        dateTextView?.text = array.getString(1) ?: ""

        // These setters redraw before dateVisible is read from the attributes. The
        // updateAppearance call after recycle applies the final state.
        active = array.getBoolean(0, false)
        today = array.getBoolean(4, false)

        dateVisible = !array.getBoolean(3, false)
        array.recycle()

        updateAppearance()
    }

    private val dayTextView: TextView?
        get() = findViewById(R.id.label)
    private val circleImageView: ImageView?
        get() = findViewById(R.id.circle)
    private val dateTextView: TextView?
        get() = findViewById(R.id.text)

    private val noDateLabelTextView: TextView?
        get() = findViewById(R.id.noDateLabel)
    private val noDateCircleImageView: ImageView?
        get() = findViewById(R.id.noDateCircle)

    private fun updateAppearance() {
        if (!dateVisible) {
            updateNoDateAppearance()
            return
        }

        setNoDateLayoutVisibility(View.GONE)
        setDateLayoutVisibility(View.VISIBLE)

        // Neither flag gives plain weight, dark grey text and the plain circle. Today alone gives
        // bold text and the today circle. Active alone gives bold white text on the selected
        // circle. Both flags give bold white text on the selected-today circle.
        var textColor = ContextCompat.getColor(context, R.color.dark_grey)
        var circleDrawable = R.drawable.weekday_circle

        var typefaceStyle: Int = Typeface.NORMAL
        if (active || today) {
            typefaceStyle = Typeface.BOLD
        }
        if (today) {
            circleDrawable = R.drawable.weekday_circle_today
        }
        if (active) {
            circleDrawable =
                if (today) {
                    R.drawable.weekday_circle_selected_today
                } else {
                    R.drawable.weekday_circle_selected
                }
            textColor = ContextCompat.getColor(context, R.color.white)
        }

        dayTextView?.setTypeface(null, typefaceStyle)
        circleImageView?.setImageResource(circleDrawable)
        dateTextView?.setTextColor(textColor)
        dateTextView?.setTypeface(null, typefaceStyle)
    }

    private fun setDateLayoutVisibility(value: Int) {
        // Views that are missing from the layout come back as null and are skipped.
        listOf(dayTextView, dateTextView, circleImageView).forEach { view ->
            view?.visibility = value
        }
    }

    private fun setNoDateLayoutVisibility(value: Int) {
        listOf(noDateCircleImageView, noDateLabelTextView).forEach { view ->
            view?.visibility = value
        }
    }

    // In this layout only active matters: active gives a white label on the selected circle,
    // otherwise a turquoise label on the plain label circle. Today is ignored.
    private fun updateNoDateAppearance() {
        setDateLayoutVisibility(View.GONE)
        setNoDateLayoutVisibility(View.VISIBLE)

        var labelColor = ContextCompat.getColor(context, R.color.turquoise_blue)
        val circle = when {
            active -> {
                labelColor = ContextCompat.getColor(context, R.color.white)
                R.drawable.weekday_circle_label_selected
            }
            else -> R.drawable.weekday_circle_label
        }

        noDateCircleImageView?.setImageResource(circle)
        noDateLabelTextView?.setTextColor(labelColor)
    }
}
