/*
 * Declares the screen-side operations a presenter calls on the care plan details screen: dialogs,
 * loading, list refresh, labels, messages, navigation, permissions and medication actions. It also
 * takes on internal-name and error-handling duties from its two parent interfaces.
 */
package app.synodor.details

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

/** The care plan details screen's view; its fragment implements it under this name. */
typealias CarePlanDetailsView = HomeFeedMedicationsActions

interface HomeFeedMedicationsActions : InternalNameProvider, ErrorHandler {

    fun dismissDialog()
    fun refreshList()
    fun setCreatedOn(text: String)
    fun setLoadingVisible(visible: Boolean)
    fun onPageShown()
    fun closeScreen()
    fun navigateBack()
    fun requestPermission()
    fun setName(name: String)
    fun showLoadingDialog()

    fun setCreatedBy(text: String)
    fun openMedicationSchedule(medicationID: String)
    fun hideKeyboard()
    fun showErrorMessage(reason: String)
    fun showSuccessMessage(message: String)
    fun onRetryClicked()
    /**
     * Pairs a medication id with an action string describing what was done.
     */
    fun recordMedicationAction(medicationID: String, action: String)

}
