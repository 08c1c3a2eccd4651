/*
 * Shows a modal list of options and reports the chosen one to a callback when the done button
 * closes the dialog. Each public show method stores the listener, finds the index of the
 * preselected value, hands the options to the inner adapter and then shows the dialog. Tapping a
 * row changes the selected index and rebinds every row, so the check mark follows the tap. The
 * options list and the selected index are state that the dialog and its adapter share.
 */
package app.common.data

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.tour.LoadingDialog
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.centivo.participant.R

class SelectDialog<T : Any>(context: Context, i18n: Localizer): LoadingDialog(context, i18n) {

    private val optionsView: RecyclerView?
        get() = findViewById<View>(R.id.selectDialogOptions) as? RecyclerView

    private val doneButton: ButtonView?
        get() = findViewById<View>(R.id.selectDialogDone) as? ButtonView

    private val titleView: BetterTextView?
        get() = findViewById<View>(R.id.selectDialogTitle) as? BetterTextView

    private var options: List<SelectOption<T>> = emptyList()
    /**
     * Null while selectedIndex is -1 or past the end of the list, so no row shows as checked.
     */
    private val selectedValue: T? get() = options.getOrNull(selectedIndex)?.value

    /**
     * -1 means nothing is selected.
     */
    private var selectedIndex: Int = -1
    private var selectionListener: ((SelectOption<T>?) -> Unit)? = null

    init {
        val v = layoutInflater.inflate(R.layout.select_dialog, null)

        val windowSize = this.context.getWindowSize()
        // Both sizes subtract dpToPxInt(50) from the window size. The height becomes the layout's
        // maximum height, which keeps the dialog below the window height.
        val width = windowSize.width - v.dpToPxInt(50)
        val height = windowSize.height - v.dpToPxInt(50)

        v.findViewById<ConstraintLayout>(R.id.selectDialogLayout).maxHeight = height

        val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Outside taps leave the dialog open, so the user ends the pick with the done button,
        // which reports the selection.
        setCanceledOnTouchOutside(false)
        setContentView(v, params)

        doneButton?.let { btn ->
            btn.setButtonViewTextAndClick(localize(R.string.doneButton)) { close() }
        }

        optionsView?.let { rv ->
            rv.adapter = OptionAdapter()
        }
    }

    fun close() {
        // Passes null when nothing is selected. The listener still fires before the dialog is
        // dismissed.
        selectionListener?.let { listener -> listener(options.getOrNull(selectedIndex)) }
        dismiss()
    }

    private fun setOptions(options: List<SelectOption<T>>) {
        this.options = options
        optionsView?.adapter?.notifyDataSetChanged()
    }

    private fun setSelectedIndex(p: Int) {
        selectedIndex = p
        optionsView?.adapter?.notifyDataSetChanged()
    }

    private fun showWithSelection(title: String, options: List<SelectOption<T>>, selected: T?,
                                  listener: (SelectOption<T>?) -> Unit) {
        titleView?.text = title

        selectionListener = listener
        // Matches with equals and takes the first hit. A null selected value, or a value with no
        // match, gives -1, so no row starts checked.
        selectedIndex = options.indexOfFirst { it.value == selected }

        // The index is set before this refresh so the rebinding rows already see the preselected
        // value.
        setOptions(options)

        window?.let { window ->
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        show()
    }

    fun showWithoutSelection(title: String, options: List<SelectOption<T>>, listener: (SelectOption<T>?) -> Unit) {
        showWithSelection(title, options, null, listener)
    }

    fun showWithSelected(title: String, options: List<SelectOption<T>>, selected: T?,
                         listener: (SelectOption<T>?) -> Unit) {
        showWithSelection(title, options, selected, listener)
    }

    inner class OptionAdapter: RecyclerView.Adapter<SelectOptionViewHolder<T>>() {

        override fun getItemCount() = options.size

        override fun onBindViewHolder(holder: SelectOptionViewHolder<T>, position: Int) {
            // The value must be set before setItem, which compares each option's value against it.
            holder.setValue(selectedValue)
            options.getOrNull(position)?.let { holder.setItem(it) }
            // Reads adapterPosition when the click happens rather than capturing position, so the
            // index stays correct after the list changes.
            holder.itemView.setOnClickListener { setSelectedIndex(holder.adapterPosition) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOptionViewHolder<T> {
            return SelectOptionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.select_dialog_item, parent, false), selectedValue)
        }
    }
}
