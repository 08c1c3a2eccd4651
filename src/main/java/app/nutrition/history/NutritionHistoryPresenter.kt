/*
 * Position-based deletion, row-kind checks and search filtering for the nutrition history list, on
 * top of item clicks.
 */
package app.nutrition.history

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter
import events.AnalyticsEvent

interface NutritionHistoryPresenter : Presenter<NutritionHistoryView>, ItemClickPresenter<ItemBinder<AnalyticsEvent>> {
    fun itemDeleted(position: Int)

    fun isItem(position: Int): Boolean

    fun filter(value: String)
}
