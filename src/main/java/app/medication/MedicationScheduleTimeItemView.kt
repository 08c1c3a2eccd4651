/*
 * Row view for one medication reminder time. It fills itself from a MedicationScheduleTimeItem and
 * forwards edits from its time input, reminder checkbox and remove button to listeners set by the
 * caller. Its children come from an inflated layout and are looked up by id on every call. If a
 * child is missing or of another type, the matching setter does nothing.
 */
package app.medication

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.AppComponent
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.setVisibleAnimated
import com.centivo.participant.R
import org.threeten.bp.LocalTime

class MedicationScheduleTimeItemView(
    parent: ViewGroup,
    private val di: AppComponent,
) : ConstraintLayout(parent.context), ItemBinder<MedicationScheduleTimeItem> {
    init {
        // Sets full width and wrap-content height because the view is built in code, and parent
        // supplies only the context.
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Inflates the children into this view itself, which the id lookups below depend on.
        View.inflate(context, R.layout.medication_schedule_time_item_view, this)
    }

    // A view of another type yields null instead of throwing
    private fun getReminderCheckboxView(): CheckboxView? =
        try {
            findViewById<View>(R.id.medicationScheduleTimeItemViewReminder) as? CheckboxView
        } catch (e: ClassCastException) {
            null
        }

    private fun getRemoveImageButton(): ImageButton? =
        try {
            findViewById<View>(R.id.medicationScheduleTimeItemViewRemove) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private fun getTimeTextInputView(): TextInputView? =
        try {
            findViewById<View>(R.id.medicationScheduleTimeItemViewValue) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * These listeners stay on the child widgets, and setItem never touches them, so they survive
     * rebinding to another item.
     */
    fun setOnRemindersChangeListener(listener: (Boolean) -> Unit) {
        getReminderCheckboxView()?.setOnCheckChangeListener { _, checked ->
            listener(checked)
        }
    }


    fun setOnRemoveListener(listener: () -> Unit) {
        getRemoveImageButton()?.setOnClickListener {
            listener()
        }
    }

    fun setOnTimeChangeListener(listener: (LocalTime) -> Unit) {
        getTimeTextInputView()?.setOnTimeChangeListener { selectedTime ->
            listener(selectedTime)
        }
    }

    /**
     * The time input receives its dependencies before its label and time are set, and canRemove
     * shows or hides the remove button with an animation.
     */
    override fun setItem(item: MedicationScheduleTimeItem) {
        getTimeTextInputView()?.apply {
            injectDependencies(di)
            label = item.timeLabel
            time = item.time
        }
        getReminderCheckboxView()?.apply {
            setChecked(item.sendReminders)
            setText(item.reminderLabel)
        }
        getRemoveImageButton()?.setVisibleAnimated(item.canRemove)
    }
}
