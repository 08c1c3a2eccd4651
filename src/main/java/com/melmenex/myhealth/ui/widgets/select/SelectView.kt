/*
 * A TextInputLayout that inflates a Spinner and shows the labels of a list of SelectOption values
 * in it, mapping the spinner's position back to the option at the same index. The init block reads
 * the header and underlined attributes once. setOptions then builds the adapter from those
 * settings and registers this view as the spinner's selection listener, so no change is reported
 * before setOptions is called. setSelectionListener stores one callback, and each later call
 * replaces it.
 */
package com.melmenex.myhealth.ui.widgets.select

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import app.common.data.SelectOption
import com.centivo.participant.R
import com.google.android.material.textfield.TextInputLayout

class SelectView<T : Any>(
    ctx: Context,
    attrs: AttributeSet,
) : TextInputLayout(ctx, attrs),
    AdapterView.OnItemSelectedListener {

    // ----- private variables
    private var selectionListener: ((SelectOption<T>?) -> Unit)? = null
    /**
     * Kept in the same order as the adapter labels, so a spinner position indexes straight into
     * this list.
     */
    private var options: List<SelectOption<T>> = emptyList()

    /**
     * Looked up on every access, so this only works after inflate in init has run.
     */
    private val loader: ProgressBar
        get() = findViewById(R.id.loader)

    private val spinner: Spinner
        get() = findViewById(R.id.spinner)
    private var header = false

    init {
        // ----- inflate layout
        inflate(context, R.layout.select_view, this)

        // ----- read attributes (index 1: underlined, index 0: header)
        context.obtainStyledAttributes(attrs, R.styleable.SelectView).apply {
            val isUnderlined = getBoolean(1, false)
            header = getBoolean(0, false)
            spinner.setBackgroundResource(
                if (isUnderlined) {
                    R.drawable.select_background_underlined
                } else {
                    R.drawable.select_background_default
                }
            )
        }.recycle()
    }

    // ----- properties
    val selectedOption: SelectOption<T>?
        get() {
            val position = spinner.selectedItemPosition
            // Guards against an invalid position such as -1 when nothing is selected, giving null
            // instead of an index error.
            return if ((position >= 0) && (position < options.size)) {
                options[position]
            } else {
                null
            }
        }

    // region --> Implement AdapterView.OnItemSelectedListener

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Both callbacks report the option read back from the spinner rather than the position
        // argument, so the listener always gets the same value that selectedOption gives.
        selectionListener?.invoke(selectedOption)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        selectionListener?.invoke(selectedOption)
    }

    // endregion

    // region --> Public functions

    fun setOptions(newOptions: List<SelectOption<T>>) {
        // ----- set local variables
        options = newOptions

        // ----- populate the select view
        val labels = newOptions.map { it.label }

        val layout = R.layout.select_item_view
        val dropDownLayout = R.layout.select_item_dropdown_view

        // Header mode drops the background chosen in init and uses the header item layouts
        // instead.
        if (header) {
            spinner.background = null
            ArrayAdapter(context, R.layout.select_item_header_view, labels).apply {
                setDropDownViewResource(R.layout.select_item_header_dropdown_view)
            }.also {
                spinner.adapter = it
            }
            spinner.onItemSelectedListener = this
        } else {
            ArrayAdapter(context, layout, labels).apply {
                setDropDownViewResource(dropDownLayout)
            }.also {
                spinner.adapter = it
            }
            spinner.onItemSelectedListener = this
        }
    }

    fun setSelectedOption(value: T) {
        // ----- set currently selected option
        val index = options.indexOfFirst { it.value == value }
        spinner.setSelection(index)
    }

    fun setSelectionListener(listener: (SelectOption<T>?) -> Unit) {
        selectionListener = listener
    }

    // endregion
}
