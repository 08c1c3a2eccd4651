/*
 * Defines the callbacks a presenter uses to drive the edit screen: refresh rows, show the name,
 * attribution and save progress, open the item picker, or close.
 */
package app.nutrition.mealplanedit

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface MealPlanEditView: InternalNameProvider, ErrorHandler {
    fun refreshItems()
    fun close()
    fun showAttribution(attribution: String)
    fun openItemPicker(mealPlanId: String, occasion: String, title: String)
    fun setName(name: String)
    fun setSaveLoading(isLoading: Boolean)
}
