package app.valueinput

import com.melmenex.myhealth.ui.widgets.text.InputType
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * Keeps the typed value of a text field (date, time, date and time, or number), formats it for
 * the field and reports changes to the listeners.
 */
interface ValueInputPresenter {
    var date: LocalDate?
    var datetime: LocalDateTime?
    var time: LocalTime?
    var doubleValue: Double?
    /** Where the pickers start while no value is set. */
    var initialDate: LocalDate?
    var initialTime: LocalTime?
    /** Decimal places a number is shown with. */
    var decimalDigits: Int

    var onDateChangeListener: ((LocalDate) -> Unit)?
    var onDatetimeChangeListener: ((LocalDateTime) -> Unit)?
    var onTimeChangeListener: ((LocalTime) -> Unit)?
    var onDecimalChangeListener: ((Double?) -> Unit)?
    var onIntegerChangeListener: ((Int) -> Unit)?

    fun attachView(view: ValueInputView, flavor: InputType)
    fun detach()
    /** A tap on a date, time or date-and-time field opens its picker. */
    fun onInputClicked()
    fun onTextChanged(text: String)
    fun onDateSelected(date: LocalDate)
    fun onTimeSelected(time: LocalTime)
}
