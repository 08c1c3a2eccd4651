/*
 * Callbacks the presenter uses to update the meal edit screen, show save progress, open search for
 * a meal, or close it.
 */
package meal.edit

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface MealEditView : InternalNameProvider, ErrorHandler {

    fun close()

    fun refreshItems()

    fun setAttribution(attribution: String)

    fun setName(name: String)

    fun setSaveLoading(loading: Boolean)

    fun showInfoDialog(mealId: String, title: String)
}
