/*
 * Holds a nutrient goal: calories, plus protein, carbohydrate and fat as both amounts and
 * percentages.
 */
package com.melmenex.myhealth.models.integrator

/**
 * goalSetAs defaults to PERCENTAGES, and every number defaults to zero.
 */
data class NutritionNutrientsGoal(
    val goalSetAs: String = NutritionNutrientsGoalType.PERCENTAGES,
    val nutrientCalories: Int = 0,
    val nutrientProtein: Int = 0,
    val nutrientProteinPct: Int = 0,
    val nutrientTotalCarbohydrate: Int = 0,
    val nutrientTotalCarbohydratePct: Int = 0,
    val nutrientTotalFat: Int = 0,
    val nutrientTotalFatPct: Int = 0
)
