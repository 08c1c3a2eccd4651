/*
 * Holds a plan name and a read-only list of meal items grouped by occasion.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanPatch (
    val occasionItems:List<NutritionMealPlanPatchOccasionItem>,
    val name:String
)
