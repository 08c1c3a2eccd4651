/*
 * Carries only a calorie goal value, which defaults to zero when omitted.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionNutrientsGoalPatch(
    val nutrientCalories: Int = 0,
)
