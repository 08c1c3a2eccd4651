/*
 * Matches NutritionMealPlanPatchMealItem field for field, yet is a distinct type, so neither
 * substitutes for the other.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanPostMealItem(
    val itemId:String,
    val servingQty:Double,
    val servingUnit:String
)
