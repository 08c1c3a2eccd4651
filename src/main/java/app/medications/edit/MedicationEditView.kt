/*
 * Declares the calls MedicationEditPresenter makes on its screen: closing or navigating up,
 * filling fields, enabling save and delete, name and cost errors, image and picker state, confirm
 * dialogs via ConfirmDialogHost, and index-based schedule updates through setColor, setCount and
 * setRepeatCount.
 */
package app.medications.edit

import com.melmenex.myhealth.ui.base.ConfirmDialogHost
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import java.io.File

interface MedicationEditView : InternalNameProvider, ErrorHandler, ConfirmDialogHost {
    fun close()
    fun hideKeyboard()
    fun navigateUp()
    fun onSaveStarted()
    fun setColor(color: Int)
    fun setCost(cost: Double?)
    fun setCount(count: Int)
    fun setDeleteEnabled(enabled: Boolean)
    fun setDosage(dosage: String)
    fun setFrequency(frequency: String)
    fun setInstructions(instructions: String)
    fun setName(name: String)
    fun setNotes(notes: String)
    fun setRepeatCount(repeatCount: Int)
    fun setSaveEnabled(enabled: Boolean)
    fun setSaveLoading(enabled: Boolean)
    fun setNameError(error: String?)
    fun setStrength(strength: String?)
    fun showStatus(status: String)
    fun showTitle(title: String)
    fun showAttachment(file: File)
    fun showDeleteDialog()
    fun showNameError()
    fun showPhotoPicker()
    fun showSaved()
}
