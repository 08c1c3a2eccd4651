/*
 * Screen operations the meal list presenter calls: switching between list and empty state,
 * redrawing rows and opening a row.
 */
package app.meal

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import events.AnalyticsEvent as Search

interface MealListView2 : InternalNameProvider, ErrorHandler {
    fun showList()
    fun showEmptyState()
    fun updateProgressVisibility()
    fun showEmptyMessage()
    fun notifyDataChanged()
    fun openMeal(search: Search)
}
