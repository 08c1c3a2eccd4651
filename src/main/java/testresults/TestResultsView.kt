/*
 * These are the display operations the presenter calls for results, the empty state, errors and
 * refreshes.
 */
package testresults

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface TestResultsView : InternalNameProvider {

    fun showResults()
    fun hideResults()

    fun showEmptyState()
    fun hideEmptyState()

    fun showError(message: String)

    fun refreshResults()
}
