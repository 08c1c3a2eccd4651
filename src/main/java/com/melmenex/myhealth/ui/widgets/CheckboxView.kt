/*
 * Wraps a CheckBox and a ProgressBar from checkbox_view, keeping text, checked and loading state
 * in private fields that are pushed to the child views. XML attributes in init and each setter
 * change a field, then call updateAppearance, which re-applies all of the fields at once.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.util.dpToPxInt
import com.centivo.participant.R

class CheckboxView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null
    ) : ConstraintLayout(ctx, attrs) {

    private var text: String = ""
    private var checked: Boolean = false
    private var loading: Boolean = false

    private var checkbox: CheckBox? = null
    private var progressBar: ProgressBar? = null

    init {
        inflate(context, R.layout.checkbox_view, this)
        checkbox = findViewById(R.id.checkbox)
        progressBar = findViewById(R.id.progress)

        // When the attributes are missing, clickable defaults to true and focusable to false.
        // Without any attrs, the fields keep their empty defaults.
        attrs?.let {
            // Attributes are read by their index within R.styleable.CheckboxView
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckboxView)
            checked = attributes.getBoolean(2, false)
            loading = attributes.getBoolean(4, false)
            text = attributes.getString(3).orEmpty()
            checkbox?.isClickable = attributes.getBoolean(1, true)
            checkbox?.isFocusable = attributes.getBoolean(0, false)
            attributes.recycle()
        } ?: run {
            checked = false
            loading = false
            text = ""
        }

        updateAppearance()
    }

    /**
     * Every setter ends here and re-applies all stored fields, so the box's checked state goes
     * back to the value last passed to setChecked or read from XML. While loading, the progress
     * bar shows and the box uses a fixed unchecked drawable. Empty text drops the side padding to
     * 0; otherwise each side gets dpToPxInt(10).
     */
    private fun updateAppearance() {
        progressBar?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        val endPadding = if (text.isEmpty()) 0 else dpToPxInt(10)
        val startPadding = if (text.isEmpty()) 0 else dpToPxInt(10)
        val buttonDrawableResId = if (loading) R.drawable.ic_ico_checkbox_unchecked else R.drawable.checkbox
        checkbox?.setButtonDrawable(buttonDrawableResId)
        checkbox?.let {
            it.text = text
            it.isChecked = checked
            it.setButtonDrawable(buttonDrawableResId)
            it.setPadding(endPadding, 0, startPadding, 0)
        }
    }

    fun getText(): String = text

    fun setText(value: String) {
        text = value
        updateAppearance()
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        updateAppearance()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        updateAppearance()
    }

    /**
     * Hooks clicks, not check changes. The listener therefore fires only on taps, gets the box's
     * state after the tap, and is never called by setChecked.
     */
    fun setOnCheckChangeListener(listener: (CompoundButton, Boolean) -> Unit) {
        checkbox?.let {
            it.setOnClickListener { view -> listener(it, it.isChecked) }
        }
    }

}
