package app.meal

import app.careplan.careSeed
import app.landing.AccountStandIn
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.NutritionMealPost
import com.melmenex.myhealth.models.integrator.NutritionMealPostItem
import kotlinx.coroutines.runBlocking

/** Nutrition data for the meal, meal-plan and summary tests. */
object NutritionSeed {
    /** A food of the stand-in's food data, with its nutrients for one serving of unit. */
    fun food(id: String, name: String, calories: Double, unit: String = "serving", protein: Double = 0.0) =
        """{"id": "$id", "attributes": {"name": "$name", "brand": "", "measures": [
            {"serving-qty": 1, "serving-unit": "$unit", "nutrients": {"calories": $calories, "protein": $protein}}]}}"""

    val foods = listOf(
        food("food-apple", "Apple", 95.4, "medium"),
        food("food-toast", "Toast", 80.4, "slice", protein = 3.0),
        food("food-yogurt", "Greek yogurt", 100.0, "cup", protein = 17.0)
    ).joinToString(",")

    fun seed(extra: String = "") = careSeed("""{"integrator/nutrition-items": [$foods], "integrator/nutrition-logs": []${if (extra.isEmpty()) "" else ", $extra"}}""")

    /** Saves a meal as the nutrition log's "Save meal" does and answers its id. */
    fun saveMeal(standIn: AccountStandIn, name: String, vararg items: Triple<String, Double, String>): String = runBlocking {
        val meal = NutritionMealPost(standIn.session.individualId, items.map { (id, qty, unit) -> NutritionMealPostItem(id, qty, unit) }, name)
        standIn.dataManager.sessionStore.integratorApi.createNutritionMeal(PostRequest(PostRecord("nutrition-meals", meal))).await().data.id
    }
}
