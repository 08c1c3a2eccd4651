/*
 * Defines the two string constants used for NutritionNutrientsGoal.goalSetAs.
 */
package com.melmenex.myhealth.models.integrator

class NutritionNutrientsGoalType {
    companion object {
        const val GRAMS = "grams"
        const val PERCENTAGES = "percentages"
    }
}
