/*
 * Groups meal items under an occasion name in a read-only List, unlike the ArrayList in
 * NutritionMealPlanPatchOccasionItem.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanPostOccasionItem(
    val mealItems: List<NutritionMealPlanPostMealItem>,
    val occasionName:String
)
