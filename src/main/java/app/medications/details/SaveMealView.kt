package app.medications.details

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import org.threeten.bp.LocalTime

/**
 * Implementers must also satisfy the shared internal-name, error-handling and loading-indicator
 * contracts, not only the methods declared here.
 */
interface SaveMealView: InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showTitle(title: String)
    fun setSaveEnabled(enabled: Boolean)
    fun showSummary(summary: String)
    fun showItemName(item: String)
    fun showCategory(category: String)
    fun showKeyboard()
    fun showNameLabel(label: String)
    fun showHint(hint: String)
    fun showSaveButtonText(text: String)
    fun setLoading(loading: Boolean)
    fun showSaved()
    fun showSavedName(name: String)
    fun clearInputs()
    fun showDone()
    fun hideItems()
    /**
     * The listener is called with the LocalTime chosen for the named item.
     */
    fun showItemDetails(name: String, time: LocalTime, listener: (LocalTime) -> Unit)
    fun hideSaveButton()
    fun refreshView()
    fun setNotes(notes: String)
    fun showError(msg: String)
    fun showMessage(msg: String)
    fun showLabel(msg: String)
    fun showItemMessage(name: String, msg: String)
    fun showCaption(msg: String)
    fun showTitleText(msg: String)
    fun showDialogTitle(title: String)
    fun setSaveVisible(visible: Boolean)
    fun setName(name: String)
    fun showSubtitle(subtitle: String)
    fun showSavedMessage(msg: String)
    fun showErrorDetail(msg: String, detail: String)
}
