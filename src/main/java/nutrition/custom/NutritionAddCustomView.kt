/*
 * Declares what the custom-food presenter drives on its screen: the Add button's enabled state,
 * loading and error display, the meal or meal-plan callbacks that receive the created item, and
 * close once the flow ends.
 */
package nutrition.custom

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface NutritionAddCustomView : InternalNameProvider, ErrorHandler {
    fun enableAddButton()
    fun disableAddButton()

    fun showError(message: String)

    fun showLoading()
    fun hideLoading()


    fun onMealPlanItemAdded(
        itemId: String,
        name: String,
        quantity: Double,
        unit: String,
        calories: Double,
        occasion: String
    )

    fun onMealItemAdded(
        itemId: String,
        name: String,
        quantity: Double,
        unit: String,
        calories: Double
    )
    fun close()
}
