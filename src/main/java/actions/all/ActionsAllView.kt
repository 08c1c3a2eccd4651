/*
 * Screen operations that the all-actions presenter calls after loading and on row clicks.
 */
package actions.all

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ActionsAllView :
    InternalNameProvider {
    fun showEmptyState()
    fun showError(message: String)
    fun hideLoading()
    fun showList()
    fun openAction(actionId: String)
}
