/*
 * Carries a meal name and item list with no defaults, so callers must supply both.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPatch(
    val mealItems: List<NutritionMealPatchItem>,
    val name: String
)
