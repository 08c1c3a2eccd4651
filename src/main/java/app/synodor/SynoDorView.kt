/*
 * Commands the presenter sends to the care plan screen to toggle lists, empty states and loading,
 * or to open a plan by id.
 */
package app.synodor

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface SynoDorView : InternalNameProvider, ErrorHandler {
    fun showEmptyState()
    fun showCompletedList()
    fun hideEmptyState()
    fun setLoading(loading: Boolean)
    fun hideList()
    fun openCarePlan(id: String)
    fun showCompletedEmpty()
    fun showList()
}
