/*
 * Holds one value per input kind and mirrors it into a ValueInputView as localized text.
 * attachView must come first, because it fixes the flavor that onInputClicked, onDateSelected,
 * onTimeSelected and onTextChanged all switch on. A tap opens a picker seeded from the current
 * value. The picker's answer returns through the select methods, which store it through the
 * formatting setters and then call the matching listener. Typed text never goes through the
 * setters; it only reaches the decimal or integer listener.
 */
package app.valueinput

import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.ui.widgets.text.InputType
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatTime
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * Values set in code are shown in the field; values picked or typed are shown and also passed to
 * the listener. A date-and-time field picks the date first, then the time.
 */
class ValueInputPresenterImpl(
    private val localeInfo: LocaleInfo,
    private val clock: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ValueInputView>(dataManager, i18n, dispatcher), ValueInputPresenter {

    /**
     * Starts as Text, so before attachView every tap and every text change falls to an else branch
     * and does nothing.
     */
    private var flavor = InputType.Text
    /** The date picked for a date-and-time field while its time is being picked. */
    private var pendingDate: LocalDate? = null

    /**
     * Each of the four value setters writes to the view only for a non-null value. Setting null
     * drops the stored value but leaves the old text in the field, and a value set while no view
     * is attached is not shown later, since attachView does not push it.
     */
    override var date: LocalDate? = null
        set(value) {
            field = value
            value?.let { view?.setValue(it.formatDate(DateFormat.DateMedium, localeInfo.instance)) }
        }
    override var datetime: LocalDateTime? = null
        set(value) {
            field = value
            value?.let { view?.setValue(it.formatDateTime(DateFormat.DatetimeMedium, localeInfo.instance)) }
        }
    override var time: LocalTime? = null
        set(value) {
            field = value
            value?.let { view?.setValue(it.formatTime(DateFormat.Time, localeInfo.instance)) }
        }
    override var doubleValue: Double? = null
        set(value) {
            field = value
            // decimalDigits is read at the moment the value is set, so change it before assigning
            // doubleValue.
            value?.let { view?.setValue(it.formatDecimal(decimals = decimalDigits)) }
        }
    override var initialDate: LocalDate? = null
    override var initialTime: LocalTime? = null
    override var decimalDigits: Int = 2

    override var onDateChangeListener: ((LocalDate) -> Unit)? = null
    override var onDatetimeChangeListener: ((LocalDateTime) -> Unit)? = null
    override var onTimeChangeListener: ((LocalTime) -> Unit)? = null
    override var onDecimalChangeListener: ((Double?) -> Unit)? = null
    override var onIntegerChangeListener: ((Int) -> Unit)? = null

    override fun attachView(view: ValueInputView, flavor: InputType) {
        attach(view)
        this.flavor = flavor
        // Only date and time flavors get an icon; any other flavor leaves the view's icon as it
        // is.
        when (flavor) {
            InputType.Date, InputType.Datetime -> view.setIcon(R.drawable.ic_calendar)
            InputType.Time -> view.setIcon(R.drawable.ic_clock)
            else -> Unit
        }
    }

    override fun onInputClicked() {
        when (flavor) {
            InputType.Date, InputType.Datetime ->
                view?.showDatePicker(date ?: datetime?.toLocalDate() ?: initialDate ?: clock.today())
            InputType.Time ->
                view?.showTimePicker(time ?: initialTime ?: clock.now(true).toLocalTime())
            else -> Unit
        }
    }

    override fun onDateSelected(date: LocalDate) {
        // For a date-and-time field the day is only held while the time picker opens; nothing is
        // stored or reported until a time comes back through onTimeSelected.
        if (flavor == InputType.Datetime) {
            pendingDate = date
            view?.showTimePicker(datetime?.toLocalTime() ?: initialTime ?: clock.now(true).toLocalTime())
        } else {
            this.date = date
            onDateChangeListener?.invoke(date)
        }
    }

    override fun onTimeSelected(time: LocalTime) {
        val day = pendingDate
        // pendingDate is cleared before use, so a later time pick without a fresh date pick cannot
        // reuse it. A held day and a picked 14:30 give day.atTime(14:30), which is stored through
        // the datetime setter and then reported.
        if (flavor == InputType.Datetime && day != null) {
            pendingDate = null
            val value = day.atTime(time)
            datetime = value
            onDatetimeChangeListener?.invoke(value)
        } else {
            this.time = time
            onTimeChangeListener?.invoke(time)
        }
    }

    /**
     * Typed numbers are passed on as they parse; a decimal field whose text is no number (cleared)
     * passes null, an integer field ignores it.
     */
    override fun onTextChanged(text: String) {
        when (flavor) {
            InputType.Decimal -> onDecimalChangeListener?.invoke(text.toDoubleOrNull())
            InputType.Integer -> text.toIntOrNull()?.let { onIntegerChangeListener?.invoke(it) }
            else -> Unit
        }
    }
}
