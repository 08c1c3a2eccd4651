package actions

import actionitem.CarePlanItem
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import zf.d_2

/**
 * ActionsFragment calls attach in Cf and detach in xf. Its selectedDate is saved across state
 * restores and given back to attach as a string.
 */
interface ActionsPresenter2 : ItemClickPresenter<ItemBinder<CarePlanItem>> {

    // region Properties

    val selectedDate: d_2?

    // endregion

    // region ActionsPresenter2

    fun attach(view: ActionsView, date: String?)

    fun onActionComplete(actionId: String, weekOf: String)

    fun onActionSelected(actionId: String)

    fun onAddAction()

    fun onAddClicked()

    fun onDateSelected(date: d_2)

    fun onDisclaimerTapped(value: String)

    fun onGoalSelected(goalId: String)

    fun onItemChecked(id: String, checked: Boolean)

    fun onItemToggled(id: String, enabled: Boolean)

    fun onPrineDexClicked()

    fun onShowAllClicked()

    fun onTitleChanged(value: String)

    fun onWeekChanged(date: d_2)

    fun pause()

    fun detach()

    // endregion

}
