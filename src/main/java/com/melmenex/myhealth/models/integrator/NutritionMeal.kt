/*
 * Holds a named meal's items, with timestamps kept as plain strings and every field defaulting to
 * empty.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMeal(
    val createdAt: String = "",
    val individualId: String = "",
    val lastModifiedAt: String = "",
    val mealItems: List<NutritionMealItem> = emptyList(),
    val name: String = ""
)
