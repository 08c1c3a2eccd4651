/*
 * Callbacks the presenter uses to drive the details screen: fill in its name, calories,
 * attribution and occasions, toggle the loading state, open editing or close. Error,
 * confirm-dialog and name hooks are inherited.
 */
package app.ui.mealplan

import com.melmenex.myhealth.ui.base.ConfirmDialogHost
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import mealplan.save.MealPlanOccasionItem

interface MealPlanDetailsView : InternalNameProvider, ErrorHandler, ConfirmDialogHost {
    fun showOccasions(occasions: List<MealPlanOccasionItem>)
    fun showMealPlan(mealPlanId: String)
    
    fun showCalories(calories: String)
    fun close()
    fun showAttribution(attribution: String)
    
    fun setName(name: String)
    fun setActionLoading(isLoading: Boolean)
}
