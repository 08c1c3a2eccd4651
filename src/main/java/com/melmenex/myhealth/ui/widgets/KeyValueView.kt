/*
 * Shows a key, a value and an optional unit in three text views inflated from key_value_view, and
 * colors the value for a negative or normal state. Each property reads and writes its child view
 * directly, looking it up by id on every access, so this class caches no text. The XML attributes
 * are applied once in init, after inflation.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R
import app.main.AppThemeAttrs

class KeyValueView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Returns null only when the child view is not found. Once the view exists, setting null
     * leaves it with empty text, so reading gives "".
     */
    var key: String?
        get() = getKeyTextView()?.text?.toString()
        set(value) {
            getKeyTextView()?.text = value
        }

    var unit: String?
        get() = getUnitTextView()?.text?.toString()
        set(value) {
            getUnitTextView()?.setTextOrHide(value)
        }

    var value: String?
        get() = getValueTextView()?.text?.toString()
        set(value) {
            getValueTextView()?.text = value
        }

    init {
        // Inflation must come before the attribute reads below. Each setter finds its child by id
        // and would silently do nothing without it.
        inflate(context, R.layout.key_value_view, this)
        // When attrs is null, no color is set here, so the value keeps the layout's color until
        // setNegative is called.
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, AppThemeAttrs.KeyValueView)
            key = attributes.getString(0)
            value = attributes.getString(3)
            unit = attributes.getString(2)
            setNegative(attributes.getBoolean(1, false))
            attributes.recycle()
        }
    }

    private fun getKeyTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.keyValueViewKey) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getUnitTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.keyValueViewUnit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getValueTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.keyValueViewValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun resolveColor(@ColorRes colorResId: Int): Int =
        ContextCompat.getColor(context, colorResId)

    fun setNegative(value: Boolean) {
        getValueTextView()?.setTextColor(resolveColor(if (value) R.color.kvValueNegative else R.color.kvValue))
    }
}
