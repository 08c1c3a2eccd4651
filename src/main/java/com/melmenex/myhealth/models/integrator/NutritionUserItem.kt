/*
 * Holds one item's serving details and nutrient amounts; only itemId, servingQty and servingUnit
 * must be given, and every other field defaults to an empty string or zero.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionUserItem(
    val createdAt: String = "",
    val individualId: String = "",
    val itemId: String,
    val lastModifiedAt: String = "",
    val name: String = "",
    val nutrientCalories: Int = 0,
    val nutrientCholesterol: Double = 0.0,
    val nutrientDietaryFiber: Double = 0.0,
    val nutrientPotassium: Double = 0.0,
    val nutrientProtein: Double = 0.0,
    val nutrientSaturatedFat: Double = 0.0,
    val nutrientSodium: Double = 0.0,
    val nutrientSugars: Double = 0.0,
    val nutrientTotalCarbohydrate: Double = 0.0,
    val nutrientTotalFat: Double = 0.0,
    val servingQty: Double,
    val servingUnit: String,
    val servingWeight: Double = 0.0,
)
