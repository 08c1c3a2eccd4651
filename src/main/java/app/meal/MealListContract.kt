/*
 * Declares the meal list presenter's calls beyond the generic ones: filtering rows by text,
 * deleting a row by position and testing a row's kind.
 */
package app.meal

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter
import events.AnalyticsEvent as Search

/**
 * Meal List Contract
 *
 */
interface MealListContract : Presenter<MealListView2>, ItemClickPresenter<ItemBinder<Search>> {
    fun search(value: String)
    fun itemDeleted(position: Int)
    fun isMealItem(position: Int): Boolean
}
