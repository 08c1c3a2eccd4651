package app.valueinput

import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * A text field that shows a typed value (TextInputView) as its presenter drives it.
 */
interface ValueInputView : InternalNameProvider {
    fun hideIcon()
    fun setIcon(resourceId: Int)
    fun showDatePicker(date: LocalDate)
    fun showTimePicker(time: LocalTime)
    /** Shows the formatted value in the field. */
    fun setValue(value: String)
}
