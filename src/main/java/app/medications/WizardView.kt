/*
 * Declares the screen operations a wizard presenter can drive: text, errors, loading, navigation,
 * barcode scanning and medication display.
 */
package app.medications

import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalDate

interface WizardView : InternalNameProvider {
    fun showConnecting()
    fun showTitle(title: String)
    fun showMessage(message: String)
    fun navigateBack()
    fun showSubtitle(subtitle: String)
    /**
     * onDismiss defaults to null, so callers may omit the callback.
     */
    fun showErrorMessage(message: String, onDismiss: (() -> Unit)? = null)
    fun showMedication(date: LocalDate)
    fun showBarcodeScanner()
    fun showMedicationDetail(medicationName: String, dosage: String, instructions: String? = null)
    fun hideLoading8()
    fun dismiss()
}
