package actions

import actionitem.CarePlanItem
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import org.threeten.bp.LocalDate

/**
 * ActionsFragment calls attach in onResume and detach in onPause. Its selectedDate is saved across state
 * restores and given back to attach as a string.
 */
interface ActionsPresenterContract : ItemClickPresenter<ItemBinder<CarePlanItem>> {

    // region Properties

    val selectedDate: LocalDate?

    // endregion

    // region ActionsPresenterContract

    fun attach(view: ActionsView, date: String?)

    fun onScaleValueSelected(actionId: String, value: String)

    fun onValueResponseCleared(actionId: String)

    fun onNextWeekClicked()

    fun onAddClicked()

    fun onDateSelected(date: LocalDate)

    fun onAbleResponseCleared(actionId: String)

    fun onScaleResponseCleared(actionId: String)

    fun onActionStatusChanged(actionId: String, isAchieved: Boolean)

    fun onAbleToCompleteChanged(actionId: String, isAbleToComplete: Boolean)

    fun onPrineDexClicked()

    fun onShowAllClicked()

    fun onValueAddClicked(actionId: String)

    fun onWeekChanged(date: LocalDate)

    fun onPreviousWeekClicked()

    fun detach()

    // endregion

}
