package medications.history

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

/** View side of a medication's dose history. */
interface MedicationHistoryView : InternalNameProvider, ErrorHandler {
    fun showTitle(title: String)
    fun showEmpty(message: String?)
    fun refreshList()
}
