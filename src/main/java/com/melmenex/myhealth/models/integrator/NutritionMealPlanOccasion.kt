/*
 * Pairs a displayName with a name, both defaulting to empty strings.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlanOccasion(
    val displayName: String = "",
    val name: String = ""
)
