/*
 * Request body pairing one entry date with occasion items; entryDate alone must be supplied.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogMealPlanRequest(
    val entryDate: String,
    val occasionItems: List<NutritionLogMealPlanRequestOccasionItem> = emptyList(),
)
