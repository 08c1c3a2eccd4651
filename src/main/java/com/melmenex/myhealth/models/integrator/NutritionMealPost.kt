/*
 * Names a meal for an individualId and lists its items directly, with no grouping by occasion.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPost (
    val individualId:String,
    val mealItems:List<NutritionMealPostItem>,
    val name:String
)
