/*
 * Lists the calls a meal-details presenter makes on its screen: filling name, calories, time and
 * attribution, refreshing items, loading states, a confirm dialog, and opening a meal by id.
 */
package app.mealdetails

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalTime

interface MealDetailsView : InternalNameProvider, ErrorHandler {
    fun dismissConfirmDialog()
    fun openMealDetails(mealId: String)
    fun refreshItems()
    fun setAttribution(attribution: String)
    fun setCalories(calories: String)
    fun setContentVisible(visible: Boolean)
    fun setHeaderLoading(loading: Boolean)
    fun setLoading(loading: Boolean)
    fun setName(name: String)
    fun setTime(time: LocalTime)
    fun showConfirmDialog(
        title: String,
        message: String,
        onConfirm: () -> Unit,
    )
}
