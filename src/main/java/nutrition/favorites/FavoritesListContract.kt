/*
 * Presenter side of the favorites list: besides row clicks, it deletes by position, checks for
 * real item rows and filters by text.
 */
package nutrition.favorites

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter
import events.AnalyticsEvent

interface FavoritesListContract : Presenter<FavoritesListView>, ItemClickPresenter<ItemBinder<AnalyticsEvent>> {
    fun itemDeleted(position: Int)
    fun isItemRow(position: Int): Boolean
    fun filter(value: String)
}
