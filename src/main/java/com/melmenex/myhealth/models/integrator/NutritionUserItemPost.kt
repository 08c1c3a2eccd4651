/*
 * Holds one named nutrition entry for an individual, with nutrient and serving values.
 */
package com.melmenex.myhealth.models.integrator

/**
 * Only individualId and name are required; every other property defaults to null, so callers pass
 * just the known values.
 */
data class NutritionUserItemPost(
    val individualId: String,
    val name: String,
    val nutrientCalories: Int? = null,
    val nutrientCholesterol: Double? = null,
    val nutrientDietaryFiber: Double? = null,
    val nutrientPotassium: Double? = null,
    val nutrientProtein: Double? = null,
    val nutrientSaturatedFat: Double? = null,
    val nutrientSodium: Double? = null,
    val nutrientSugars: Double? = null,
    val nutrientTotalCarbohydrate: Double? = null,
    val nutrientTotalFat: Double? = null,
    val servingQty: Double? = null,
    val servingUnit: String? = null,
    val servingWeight: Double? = null,
)
