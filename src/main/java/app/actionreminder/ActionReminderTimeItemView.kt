/*
 * Inflates a reminder time row into itself and binds an ActionReminderTimeItem to it. setItem
 * pushes the label and time into the time input and shows the remove button only when the item
 * allows removal. The listener setters wire callbacks to the same child views, so they only take
 * effect once init has inflated the layout.
 */
package app.actionreminder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import app.di.AppComponent
import app.ui.list.ItemBinder
import org.threeten.bp.LocalTime

class ActionReminderTimeItemView(parent: ViewGroup, private val di: AppComponent) :
    ConstraintLayout(parent.context),
    ItemBinder<ActionReminderTimeItem> {

    /**
     * Resolved on each access, and null when the id is absent or the view is not an ImageButton,
     * so callers use safe calls.
     */
    private val removeImageButton
        get() = try {
            findViewById<View>(R.id.actionRemindersTimeItemViewRemove) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }
    private val timeTextInputView
        get() = try {
            findViewById<View>(R.id.actionRemindersTimeItemViewValue) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Full width and content height are set before inflation, and inflate attaches the layout to
     * this view, which the getters above depend on.
     */
    init {
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.action_reminders_time_item_view, this)
    }

    override fun setItem(item: ActionReminderTimeItem) {

        timeTextInputView?.apply {
            injectDependencies(di)
            label = item.timeLabel
            time = item.time
        }

        removeImageButton?.apply {
            setVisible(item.canRemove)
        }
    }

    fun setOnRemoveListener(listener: () -> Unit) {
        removeImageButton?.setOnClickListener {
            listener()
        }
    }

    fun setOnTimeChangeListener(listener: (LocalTime) -> Unit) {
        timeTextInputView?.setOnTimeChangeListener { localTime ->
            listener(localTime)
        }
    }
}
