/*
 * Declares the display calls that a screen offers for the medication-details flow, so presenting
 * code can set text, button state, loading and dialogs without touching widgets.
 * SaveMealPresenter.saveMeal is given such a view with each call rather than holding one.
 * showItemDetails is the only member that reports back, through a listener that receives the
 * chosen LocalTime.
 */
package app.medications.details

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import org.threeten.bp.LocalTime

/**
 * Besides these members, an implementer supplies those of InternalNameProvider, ErrorHandler and
 * LoadingIndicator, and can be passed wherever one of those is expected.
 */
interface SaveMealView: InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showTitle(title: String)
    fun setSaveEnabled(enabled: Boolean)
    fun showRemindersValue(summary: String)
    fun showItemName(item: String)
    fun showCategory(category: String?)
    fun showKeyboard()
    fun showNextDueLabel(label: String?)
    fun showNextDue(hint: String?)
    fun showSaveButtonText(text: String)
    fun setLoading(loading: Boolean)
    fun showSaved()
    fun showAddedByValue(name: String)
    fun clearInputs()
    fun showDone()
    fun showItems()
    /**
     * The listener is called with the LocalTime chosen for the named item; time is the dose's
     * scheduled time, if any.
     */
    fun showItemDetails(name: String, time: LocalTime?, listener: (LocalTime) -> Unit)
    fun hideSaveButton()
    fun showTakeButton()
    fun setNotes(notes: String)
    fun showDosage(msg: String)
    fun showMessage(msg: String)
    fun showLabel(msg: String)
    fun showItemMessage(name: String, msg: String)
    fun showTime(msg: String)
    fun showTitleText(msg: String)
    fun showDialogTitle(title: String?)
    fun setSaveVisible(visible: Boolean)
    fun setName(name: String)
    fun showSubtitle(subtitle: String)
    fun showSavedMessage(msg: String)
    fun showErrorDetail(msg: String, detail: String)
}
