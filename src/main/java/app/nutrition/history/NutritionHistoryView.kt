/*
 * Calls the presenter makes on the nutrition history screen: refreshing, switching list and empty
 * states, opening items.
 */
package app.nutrition.history

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import events.AnalyticsEvent

interface NutritionHistoryView : InternalNameProvider, ErrorHandler {
    fun refreshList()

    fun showList()

    fun showEmptyView()

    fun hideEmptyView()

    fun hideList()

    fun openItem(item: AnalyticsEvent)
}
