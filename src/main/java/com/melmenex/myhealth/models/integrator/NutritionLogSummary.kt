/*
 * Nutrient figures for one individualId and entryDate, all held as Int; four nutrients (other,
 * protein, total carbohydrate, total fat) also have a Pct field.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogSummary(
    val entryDate: String = "",
    val individualId: String = "",
    val nutrientCalories: Int = 0,
    val nutrientCholesterol: Int = 0,
    val nutrientDietaryFiber: Int = 0,
    val nutrientOther: Int = 0,
    val nutrientOtherPct: Int = 0,
    val nutrientPotassium: Int = 0,
    val nutrientProtein: Int = 0,
    val nutrientProteinPct: Int = 0,
    val nutrientSaturatedFat: Int = 0,
    val nutrientSodium: Int = 0,
    val nutrientSugars: Int = 0,
    val nutrientTotalCarbohydrate: Int = 0,
    val nutrientTotalCarbohydratePct: Int = 0,
    val nutrientTotalFat: Int = 0,
    val nutrientTotalFatPct: Int = 0
)
