/*
 * Holds a named plan as a list of occasion items, with string timestamps and empty defaults.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPlan(
    val createdAt: String = "",
    val individualId: String = "",
    val lastModifiedAt: String = "",
    val name: String = "",
    val occasionItems: List<NutritionMealPlanOccasionItem> = emptyList()
)
