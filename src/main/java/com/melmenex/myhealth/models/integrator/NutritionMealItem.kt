/*
 * Pairs one logged item and its nutrients with a serving amount whose quantity defaults to 1.0,
 * not zero.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealItem(
    val item: NutritionItemLog = NutritionItemLog(),
    val nutrients: NutritionNutrients = NutritionNutrients(),
    val servingQty: Double = 1.0,
    val servingUnit: String = ""
)
