/*
 * Screen side of the favorites list, which the presenter drives to switch between list and empty
 * state, redraw rows and open an entry.
 */
package nutrition.favorites

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import events.AnalyticsEvent

interface FavoritesListView : InternalNameProvider, ErrorHandler {
    fun refresh()
    fun showList()
    fun showEmptyState()
    fun hideEmptyState()
    fun hideList()
    fun openItem(item: AnalyticsEvent)
}
