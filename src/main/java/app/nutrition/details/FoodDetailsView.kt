/*
 * Declares what a food details screen must offer so that other code can drive it: loading, retry
 * and empty states, nutrient fields, time, ingredients, editability, saving and confirm dialogs.
 * As an interface, it fixes only the shape of each call.
 */
package app.nutrition.details

import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalTime

interface FoodDetailsView : InternalNameProvider, ErrorHandler {

    fun setDialogLoading(loading: Boolean)

    fun setLoading(loading: Boolean)

    fun showRetry()

    fun setBrand(brand: String)

    fun setName(name: String)

    /**
     * Calories arrive as text, like the other nutrient setters. By contrast, setQuantity and the
     * calories and protein of showNutrients and showSummary take Double values.
     */
    fun setCalories(calories: String)

    fun setQuantity(quantity: Double)

    fun setSaturatedFat(saturatedFat: String)

    fun setTotalFat(totalFat: String)

    fun setTotalCarbohydrates(totalCarbohydrates: String)

    fun setTitle(title: String)

    fun setProtein(protein: String)

    fun setDietaryFiber(dietaryFiber: String)

    fun setCholesterol(cholesterol: String)

    fun setSodium(sodium: String)

    fun setPotassium(potassium: String)

    fun setSugars(sugars: String)

    fun setTime(time: LocalTime)

    fun showNutritionFacts()

    fun clearFields()

    fun showEmptyState()

    /**
     * Ingredients arrive as String-typed SelectOption entries, together with a title for the list.
     */
    fun showIngredients(ingredients: List<SelectOption<String>>, title: String)

    fun setEditable(editable: Boolean)

    fun dismiss()

    fun setSaved(saved: Boolean)

    /**
     * The confirm action is passed in as a lambda, so the caller decides what runs on
     * confirmation. It is paired with dismissConfirmDialog.
     */
    fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit)

    fun dismissConfirmDialog()

    fun showDiscard()

    fun hideProgress()

    fun showError(message: String)

    fun setSaveLoading(loading: Boolean)

    /**
     * This is the only nullable serving size. The servingSize arguments of showNutrients and
     * showSummary are non-null.
     */
    fun setServingSize(servingSize: String?)

    fun showNutrients(
        name: String,
        brand: String,
        servingSize: String,
        calories: Double,
        servingUnit: String,
        protein: Double,
        notes: String,
    )

    /**
     * Takes the same arguments as showNutrients, minus notes.
     */
    fun showSummary(
        name: String,
        brand: String,
        servingSize: String,
        calories: Double,
        servingUnit: String,
        protein: Double
    )

    fun setVisible(visible: Boolean)

}
