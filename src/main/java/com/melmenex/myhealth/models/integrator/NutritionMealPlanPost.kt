/*
 * Has the same fields as NutritionMealPlanPatch plus an individualId string; all three are
 * required.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanPost (
    val individualId:String,
    val occasionItems:List<NutritionMealPlanPostOccasionItem>,
    val name:String
)
