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
     * Attaches the view and loads the statement (or sets up a blank form without an id).
     */
    fun showConfirmDialog(
        view: MedicationEditView,
        date: String,
        statementId: String?,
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

    fun setTimeRange(
        time: Int,
        min: Int,
        checked: Boolean,
    )

    fun setBudget(amount: Double?)

    /**
     * Removes a time: the time's index, then the schedule's index.
     */
    fun setRange(
        hour: Int,
        minute: Int,
    )
}
