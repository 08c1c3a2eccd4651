/*
 * Binds one select option into a list row. It shows the option's label and checks the box when the
 * option's value equals the value last given through the constructor or setValue.
 */
package app.common.data

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.centivo.participant.R

class SelectOptionViewHolder<T : Any>(v: View, private var value: T?): RecyclerView.ViewHolder(v), ItemBinder<SelectOption<T>> {

    private val labelView: TextView?
        get() = itemView.findViewById(R.id.label)

    private val checkboxView: CheckboxView?
        get() = itemView.findViewById(R.id.selected)

    override fun setItem(item: SelectOption<T>) {
        labelView?.let { lvw -> lvw.text = item.label }
        checkboxView?.let { cvw -> cvw.setChecked(value == item.value) }
    }

    /**
     * Affects only later setItem calls, so callers set the value first.
     */
    fun setValue(value: T?) {
        this.value = value
    }
}
