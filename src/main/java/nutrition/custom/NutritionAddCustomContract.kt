/*
 * Declares the presenter side of the custom-food form: one of the two attach calls sets where the
 * item goes, the setters feed in field values, and onAddClicked submits them; the nullable setters
 * accept null for an empty nutrient field.
 */
package nutrition.custom

interface NutritionAddCustomContract {
    fun attachToMeal(view: NutritionAddCustomView, mealId: String, mealPlanId: String, occasion: String)
    fun attachToDate(view: NutritionAddCustomView, occasion: String, date: String)
    fun detach()

    fun setFoodName(value: String)
    fun setCalories(value: Double?)
    fun setPotassium(value: Double?)
    fun setProtein(value: Double?)
    fun setFat(value: Double?)
    fun setCarbohydrates(value: Double?)
    fun setServingQuantity(value: Double)
    fun setServingUnit(value: String)
    fun setServings(value: Int)
    fun setFiber(value: Double?)
    fun setSugar(value: Double?)
    fun setSaturatedFat(value: Double?)
    fun setCholesterol(value: Double?)

    fun onAddClicked()
}
