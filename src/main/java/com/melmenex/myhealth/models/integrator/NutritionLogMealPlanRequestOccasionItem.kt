/*
 * One occasion within a meal-plan request, named and optionally timed.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogMealPlanRequestOccasionItem(
    val consumedAt: String? = null,
    val occasionName: String,
)
