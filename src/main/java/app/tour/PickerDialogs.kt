/*
 * Shows date and time picker dialogs that report a choice only when the dialog closes. The set
 * listener stores the picked value in a local variable. The dismiss listener then passes that
 * value, if any, to selectedListener and afterwards calls onDismissed.
 */
package app.tour

import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import com.centivo.participant.R
import android.app.DatePickerDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

fun showDatePicker(
    context: Context,
    initialDate: LocalDate,
    maxDate: LocalDate? = null,
    selectedListener: (LocalDate) -> Unit,
    onDismissed: (() -> Unit)? = null
) {
    // Holds the date set by the listener; stays null if the dialog is dismissed without
    // confirming, so selectedListener is then not called.
    var selectedDate: LocalDate? = null
    val listener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            // The picker's month is zero-based, so month 0 becomes January (1) here.
            selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
        }
    }
    // The month is handed back to the picker zero-based; for example, March (3) is passed as 2.
    val dialog = DatePickerDialog(
        context,
        R.style.DatePicker,
        listener,
        initialDate.year,
        initialDate.monthValue - 1,
        initialDate.dayOfMonth
    )
    // Midnight of maxDate in the device's time zone as epoch millis, which the picker reads locally.
    maxDate?.run { dialog.datePicker.maxDate = atTime(0, 0, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000 }
    dialog.setOnDismissListener {
        // The selection callback runs before onDismissed, so a dismiss handler runs after the
        // choice has been delivered.
        selectedDate?.run(selectedListener)
        onDismissed?.invoke()
    }
    dialog.show()
}

fun showTimePicker(
    context: Context,
    initialTime: LocalTime,
    selectedListener: (LocalTime) -> Unit,
    onDismissed: (() -> Unit)? = null
) {
    var selectedTime: LocalTime? = null
    val listener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
        selectedTime = LocalTime.of(hour, minute)
    }
    // The final false requests a 12-hour display rather than 24-hour.
    val dialog = TimePickerDialog(
        context,
        R.style.TimePicker,
        listener,
        initialTime.hour,
        initialTime.minute,
        false
    )
    dialog.setOnDismissListener {
        // Drops any seconds so the reported time falls on a whole minute.
        selectedTime?.run { selectedListener(minusSeconds(second.toLong())) }
        onDismissed?.invoke()
    }
    dialog.show()
}
