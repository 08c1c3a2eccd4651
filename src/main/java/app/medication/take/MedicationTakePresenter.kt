/*
 * Holds the time the user will record and keeps the dialog's three choice buttons, time input and
 * time text consistent. attach stores the optional scheduled time and resets to Take now with the
 * current clock time. takeNow, takeOnTime and chooseTime each set selectedTime and switch which
 * button is selected and whether the input or the text is shown. submit hands selectedTime to the
 * view and cancel hands null, and both then close it.
 */
package app.medication.take

import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatTime
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.LocalTime

class MedicationTakePresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MedicationTakeView>(dataManager, i18n, dispatcher), MedicationTakeActions {

    private var initialTime: LocalTime? = null

    /**
     * Initialised at construction, but attach overwrites it with a fresh clock reading, so the
     * value reflects when the dialog opened.
     */
    private var selectedTime: LocalTime = currentTime()

    private fun currentTime(): LocalTime {
        return tardis.now(zeroSeconds = true)
            .toLocalTime()
    }

    private fun updateTime(time: LocalTime) {
        selectedTime = time
        view?.showTime(selectedTime)
        view?.showTimeText(selectedTime.formatTime(DateFormat.Time, localeInfo.instance))
    }

    override fun takeNow() {
        updateTime(currentTime())
        view?.setTakeNowSelected(true)
        view?.setOnTimeSelected(false)
        view?.setSetTimeSelected(false)
        view?.setTimeInputEnabled(false)
        view?.setTimeLabelVisible(visible = true)
    }

    override fun takeOnTime() {
        // Does nothing when attach got a null time; attach also hides this button in that case.
        initialTime?.let {
            updateTime(it)
            view?.setTakeNowSelected(false)
            view?.setOnTimeSelected(true)
            view?.setSetTimeSelected(false)
            view?.setTimeInputEnabled(false)
            view?.setTimeLabelVisible(visible = true)
        }
    }

    /**
     * Resets the time to now, then shows the input and hides the text; later input edits reach
     * selectedTime only through setSelectedTime.
     */
    override fun chooseTime() {
        updateTime(currentTime())
        view?.setTakeNowSelected(false)
        view?.setOnTimeSelected(false)
        view?.setSetTimeSelected(true)
        view?.setTimeInputEnabled(true)
        view?.setTimeLabelVisible(visible = false)
    }

    override fun cancel() {
        view?.deliverResult(null)
        view?.close()
    }

    override fun attach(view: MedicationTakeView, time: LocalTime?) {
        super.attach(view)
        initialTime = time

        // The On time button only appears when a scheduled time exists to fall back on.
        view.setOnTimeButtonVisible(time != null)
        view.setTakeNowSelected(true)
        view.setOnTimeSelected(false)
        view.setSetTimeSelected(false)
        view.setTimeInputEnabled(false)
        view.setTimeLabelVisible(true)
        updateTime(currentTime())
    }

    override fun submit() {
        view?.deliverResult(selectedTime)
        view?.close()
    }

    /**
     * Updates only the stored value, leaving the time input and text as they are.
     */
    override fun setSelectedTime(time: LocalTime) {
        this.selectedTime = time
    }
}
