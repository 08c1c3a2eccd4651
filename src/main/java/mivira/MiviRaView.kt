/*
 * Lists what a presenter may ask of the vision screen: field text, message and error, alerts,
 * title, save enabling, delete visibility and closing, plus the members of three base interfaces.
 */
package mivira

import com.melmenex.myhealth.ui.base.ConfirmDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface MiviRaView: InternalNameProvider, ConfirmDialogHost, LoadingIndicator {
    fun showMessage(message: String?)
    fun showAlert(message: String)
    fun showVision(vision: String)
    fun showError(message: String?)
    fun enableSave()
    fun disableSave()
    fun setTitle(title: String)
    fun showDeleteButton()
    fun hideDeleteButton()
    fun close()
}
