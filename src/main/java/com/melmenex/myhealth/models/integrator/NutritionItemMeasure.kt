/*
 * Holds one serving measure of an item: quantity, unit, optional weight and its nutrients.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionItemMeasure(
    val nutrients: NutritionNutrients,
    val servingQty: Double = 1.0,
    val servingUnit: String = "",
    val servingWeight: Double? = null,
)
