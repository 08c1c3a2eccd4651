package app.medications.edit

import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import medication.schedule.MedicationScheduleItem
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime
import java.io.File

/**
 * Presenter contract for the medication edit screen; list rows are bound as MedicationScheduleItem
 * through the ItemBinder passed to ItemPresenter.
 */
interface MedicationEditContract : ItemPresenter<ItemBinder<MedicationScheduleItem>> {
    fun detach()
    fun onDeleteClicked()
    fun onNoteChanged()
    fun onSaveClicked()
    fun refresh()
    /**
     * The view is passed in on each call instead of being kept by the presenter.
     */
    fun showConfirmDialog(
        view: MedicationEditView,
        title: String,
        message: String,
    )

    fun showCount(count: Int)
    fun showError(message: String)
    fun showImage(image: File)
    fun showLoadingIndicator()
    fun showMessage(messageRes: Int)
    fun showName(name: String)
    fun showNotes(notes: String)
    fun showProgress()
    fun showReminderTime(
        time: LocalTime,
        min: Int,
        max: Int,
    )

    fun showScheduleDate(
        date: DayOfWeek,
        index: Int,
    )

    fun showTimeRange(
        time: Int,
        min: Int,
        checked: Boolean,
    )

    fun onAmountChanged(amount: Double?)

    /**
     * Hour and minute arrive as two separate ints.
     */
    fun onTimeSet(
        hour: Int,
        minute: Int,
    )
}
