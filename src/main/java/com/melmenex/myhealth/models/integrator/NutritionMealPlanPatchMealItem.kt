/*
 * References one item with a serving quantity and unit; every field must be supplied.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanPatchMealItem (
    val itemId:String,
    val servingQty:Double,
    val servingUnit:String
)
