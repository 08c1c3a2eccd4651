/*
 * Pairs one occasion with a mutable list of meal items, and both fields have defaults, so a
 * no-argument call builds an empty entry.
 */
package com.melmenex.myhealth.models.integrator

import java.util.ArrayList

data class NutritionMealPlanOccasionItem(
    val mealItems: ArrayList<NutritionMealItem> = arrayListOf(),
    val occasion: NutritionMealPlanOccasion = NutritionMealPlanOccasion()
)
