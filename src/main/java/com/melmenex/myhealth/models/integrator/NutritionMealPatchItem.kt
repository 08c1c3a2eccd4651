/*
 * Refers to an item only by itemId plus serving quantity and unit, all required.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPatchItem(
    val itemId: String,
    val servingQty: Double,
    val servingUnit: String
)
