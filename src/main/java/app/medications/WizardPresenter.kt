/*
 * Declares the presenter contract bound to WizardView through Presenter, receiving UI events,
 * connection and sync updates, progress and item choices from a medication wizard. Implementations
 * decide what the view then shows.
 */
package app.medications

import com.melmenex.myhealth.ui.base.Presenter
import app.ui.list.ItemBinder
import app.medication3.MedicationItem
import org.threeten.bp.LocalDate

interface WizardPresenter : Presenter<WizardView> {
    fun onDoneClicked()
    fun updateConnectionState(isConnected: Boolean, isConnecting: Boolean, progress: Int)
    fun onSyncResult(isConnected: Boolean, isConnecting: Boolean, items: ItemBinder<MedicationItem>, progress: Int)
    fun onNextClicked()
    fun onStart()
    /**
     * Both compute methods receive connection state as arguments instead of reading stored state,
     * so any flag combination can be passed.
     */
    fun computeBarcodeLength(isConnected: Boolean, isConnecting: Boolean): Int
    fun computeProgress(isConnected: Boolean, progress: Int): Int
    fun onMedicationSelected(medicationName: String?, dosage: String?)
    /**
     * Takes the same LocalDate type that WizardView.showMedication receives.
     */
    fun onItemSelected(date: LocalDate)
    fun onItemRemoved(date: LocalDate)
}
