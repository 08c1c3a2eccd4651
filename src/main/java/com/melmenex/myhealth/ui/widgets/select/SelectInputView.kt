/*
 * A card-styled dropdown that shows a label plus the chosen option's text, icon and secondary
 * text, backed by a Spinner over a list of SelectOption items. Setting options rebuilds the
 * spinner adapter. The spinner reports each selection back to this view, which redraws the value
 * row and then calls the selection listener. When the placeholder flag is set, position 0 stands
 * for no choice: it collapses the value row and uses its own dropdown layout, though
 * selectedOption still returns option 0.
 */
package com.melmenex.myhealth.ui.widgets.select

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.common.data.SelectOption
import app.main.AppThemeAttrs

class SelectInputView<T : Any>(context: Context,
                         attrs: AttributeSet?) : MaterialCardView(context, attrs),
    AdapterView.OnItemSelectedListener {
  private val labelTextView: TextView?
    get() = findViewById(R.id.selectInputViewLabel)

  private val progressBar: ProgressBar?
    get() = findViewById(R.id.selectInputViewLoader)

  private val spinner: Spinner?
    get() = findViewById(R.id.selectInputViewSpinner)

  private val valueIconImageView: ImageView?
    get() = findViewById(R.id.selectInputViewValueIcon)

  private val valueSecondaryTextView: TextView?
    get() = findViewById(R.id.selectInputViewValueSecondary)

  private val valueTextView: TextView?
    get() = findViewById(R.id.selectInputViewValue)

  private val valuesLinearLayout: LinearLayout?
    get() = findViewById(R.id.selectInputViewValues)

  /**
   * Setting an empty label hides the label view, and any other text shows it.
   */
  var label: String
    get() = labelTextView?.text?.toString().orEmpty()
    set(value) {
      labelTextView?.apply {
        text = value
        setVisible(value.isNotEmpty())
      }
    }

  /**
   * Each assignment replaces the spinner's adapter with a new OptionAdapter over this list.
   */
  var options: List<SelectOption<T>> = emptyList()
    set(value) {
      field = value
      applyOptions(value)
    }

  /**
   * Reads the spinner's position, or 0 if there is no spinner. It returns null when that position
   * falls outside options, for example position 0 with an empty list.
   */
  var selectedOption: SelectOption<T>?
    get() =
      (spinner?.selectedItemPosition ?: 0).let {
        if (it in options.indices) options[it] else null
      }
    set(option) {
      spinner?.setSelection(options.indexOf(option))
    }

  /**
   * The setter picks the first option whose value equals the given one. With duplicate values,
   * later matches are never chosen, and when nothing matches it passes null to selectedOption.
   */
  var value: T?
    get() = selectedOption?.value
    set(value) {
      selectedOption = options.find { it.value == value }
    }
  /**
   * It is read from the XML attributes and marks option 0 as a placeholder, both in selection
   * handling and in the dropdown.
   */
  private var placeholderEnabled: Boolean = false
  private var selectionListener: ((SelectOption<T>?) -> Unit)? = null

  /**
   * Runs the primary constructor with no attributes, so placeholderEnabled stays false. Label and
   * options are then set after init has run.
   */
  constructor(context: Context,
              label: String,
              options: List<SelectOption<T>>) : this(context, null) {
    this.label = label
    this.options = options
  }

  init {
    // Inflation comes first because the label setter below and the spinner listener need the child
    // views.
    inflate(context, R.layout.select_input_view, this)
    if (attrs != null) {
      // Attributes are read by their index in the SelectInputView styleable
      val styledAttributes = context.obtainStyledAttributes(attrs, AppThemeAttrs.SelectInputView)
      label = styledAttributes.getString(1).orEmpty()
      placeholderEnabled = styledAttributes.getBoolean(0, false)
      styledAttributes.recycle()
    }
    // Sizes go through dpToPxInt, so they are whole pixels before being turned into Float.
    cardElevation = dpToPxInt(0).toFloat()
    strokeColor = ContextCompat.getColor(context, R.color.very_light_blue)
    strokeWidth = dpToPxInt(1)
    radius = dpToPxInt(7).toFloat()
    // Registers this view as the spinner's listener, so onItemSelected and onNothingSelected
    // receive every selection change.
    spinner?.onItemSelectedListener = this@SelectInputView
  }

  private fun applyOptions(options: List<SelectOption<T>>) {
    spinner?.apply {
      this.adapter = OptionAdapter(this@SelectInputView.context, options)
      setPopupBackgroundResource(R.drawable.select_input_view_popup_bg)
    }
  }

  fun configure(label: String, selectionListener: (SelectOption<T>?) -> Unit) {
    this.label = label
    setSelectionListener(selectionListener)
  }

  override fun onItemSelected(view: AdapterView<*>?, v: View?, position: Int, itemId: Long) {
    // With the placeholder flag set, position 0 collapses the value row, and any other position
    // fills it from selectedOption. The listener is called in both cases, so it receives option 0
    // even for the placeholder.
    if (position == 0 && placeholderEnabled) resetLabel()
    else refreshSelection()
    selectionListener?.invoke(selectedOption)
  }

  /**
   * This also collapses the value row. The listener gets whatever option the spinner position
   * still maps to, or null.
   */
  override fun onNothingSelected(view: AdapterView<*>?) {
    resetLabel()
    selectionListener?.invoke(selectedOption)
  }

  private fun refreshSelection() {
    // Does nothing when selectedOption is null, leaving the row as it was.
    selectedOption?.let {
      // Shrinks the label from the 16 set in resetLabel to 12 while a value row is shown.
      labelTextView?.textSize = 12f
      updateLabelMargin(it)
      setValueText(it.label)
      setValueIcon(it.icon)
      setValueSecondary(it.secondaryLabel)
      valuesLinearLayout?.showView()
    }
  }

  private fun resetLabel() {
    valuesLinearLayout?.hideView()
    labelTextView?.textSize = 16f
  }

  fun setLoading(loading: Boolean) {
    progressBar?.setVisible(loading)
  }

  fun setSelectionListener(listener: (SelectOption<T>?) -> Unit) {
    selectionListener = listener
  }

  private fun setValueIcon(iconId: Int?) {
    // The view is hidden when iconId is null. The previous image is left in place but not shown.
    valueIconImageView?.apply {
      if (iconId != null) {
        setImageResource(iconId)
      }
      setVisible(iconId != null)
    }
  }

  private fun setValueSecondary(secondaryText: String?) {
    valueSecondaryTextView?.apply {
      text = secondaryText
      setVisible(secondaryText != null)
    }
  }

  private fun setValueText(text: String?) {
    valueTextView?.text = text
  }

  /**
   * Changes only the bottom margin: 0 without an icon and 8 dp with one, keeping the other three
   * margins. It has no effect if the label's layout params are not LinearLayout ones.
   */
  private fun updateLabelMargin(option: SelectOption<T>) {
    labelTextView?.apply {
      (layoutParams as? LinearLayout.LayoutParams)?.apply {
        setMargins(leftMargin, topMargin, rightMargin,
            if (option.icon == null) 0 else this@SelectInputView.dpToPxInt(8))
      }
    }
  }

  /**
   * Builds dropdown rows from SelectOption items, choosing one of three layouts for each row from
   * getItemViewType.
   */
  inner class OptionAdapter(context: Context,
                            options: List<SelectOption<T>>) : ArrayAdapter<SelectOption<T>>(
      context, R.layout.select_input_item_view, options) {
    private val inflater = LayoutInflater.from(context)

    private fun inflateItemView(@LayoutRes id: Int, parent: ViewGroup) =
      inflater.inflate(id, parent, false) as ConstraintLayout

    /**
     * A new row is inflated on every call, and convertView is not used.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
      val id = when (getItemViewType(position)) {
        ViewType.NONE -> R.layout.select_input_item_dropdown_view_none
        ViewType.UNSELECTED -> R.layout.select_input_item_dropwdown_view
        else -> R.layout.select_input_item_dropdown_view_selected
      }
      val option = getItem(position)
      return inflateItemView(id, parent).apply {
        this.findViewById<TextView>(R.id.selectInputItemDropdownViewLabel)?.apply {
          text = option?.label
        }
        this.findViewById<ImageView>(R.id.selectInputItemDropdownViewIcon)?.apply {
          // The icon and the secondary text are hidden first and shown only when the option has
          // them.
          hideView()
          option?.icon?.let {
            setImageResource(it)
            showView()
          }
        }
        this.findViewById<TextView>(R.id.selectInputItemDropdownViewSecondaryLabel)?.apply {
          hideView()
          option?.secondaryLabel?.let {
            text = it
            showView()
          }
        }
        this.findViewById<View>(R.id.selectInputItemDropdownViewBottomBorder)?.apply {
          // The divider is hidden on the last row only. For example, with 3 options rows 0 and 1
          // show it and row 2 does not.
          setVisible(position != count - 1)
        }
      }
    }

    /**
     * The placeholder check comes first, so with the flag set, position 0 is NONE even while it is
     * the spinner's selected item. Otherwise, the row at the spinner's current position is
     * SELECTED.
     */
    override fun getItemViewType(position: Int): Int =
      if (position == 0 && placeholderEnabled) ViewType.NONE
      else if (spinner?.selectedItemPosition == position) ViewType.SELECTED
      else ViewType.UNSELECTED
  }

  /**
   * These are distinct tags returned by getItemViewType and matched in getDropDownView.
   */
  private object ViewType {
    const val NONE = 1
    const val SELECTED = 2
    const val UNSELECTED = 3
  }
}
