package app.todo

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R

/**
 * One to-do row: a check box, the text, the due date (in the error colour when past due) and the
 * care plan it came from. viewType 0 inflates the loading skeleton.
 */
class TodoItemView(parent: ViewGroup, viewType: Int) : ConstraintLayout(parent.context), ItemBinder<TodoItem> {

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        View.inflate(context, if (viewType == 0) R.layout.todo_item_view_skeleton else R.layout.todo_item_view, this)
        setRippleForeground()
    }

    private val checkboxView get() = findViewById<View>(R.id.todoItemViewCheckbox) as? CheckboxView
    private val textView get() = findViewById<View>(R.id.todoItemViewText) as? BetterTextView
    private val dueDateView get() = findViewById<View>(R.id.todoItemViewDueDate) as? BetterTextView
    private val carePlanNameView get() = findViewById<View>(R.id.todoItemViewCarePlanName) as? BetterTextView

    /** Reports the box's new state after a tap. */
    fun setOnCheckChangedListener(listener: (Boolean) -> Unit) {
        checkboxView?.setOnCheckChangeListener { _, checked -> listener(checked) }
    }

    override fun setItem(item: TodoItem) {
        checkboxView?.apply {
            setChecked(item.done)
            setLoading(item.isLoading)
        }
        textView?.text = item.text
        dueDateView?.apply {
            setTextOrHide(item.dueDate)
            setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, if (item.isPastDue) 22 else 2))
        }
        carePlanNameView?.setTextOrHide(item.carePlanName)
    }
}
