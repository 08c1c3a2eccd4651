/*
 * Contract for the survey list presenter: per-position count, view type, binding and click, each
 * keyed by a completed-list flag, plus dialog dismissal.
 */
package app.surveys

import app.surveys.items.SurveyItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.base.Presenter

interface SurveysPresenter : Presenter<SurveysView> {
    fun getItemCount(showCompleted: Boolean): Int
    fun onDialogDismissed()
    fun bindItem(position: Int, holder: ItemBinder<SurveyItem>, showCompleted: Boolean)
    fun onActionClicked(position: Int, showCompleted: Boolean)
    fun getItemViewType(position: Int, showCompleted: Boolean): Int
}
