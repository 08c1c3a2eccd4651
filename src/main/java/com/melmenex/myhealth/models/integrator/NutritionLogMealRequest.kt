/*
 * Request naming one occasion on an entry date; only consumedAt has a default.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogMealRequest(
    val consumedAt: String? = null,
    val entryDate: String,
    val occasionName: String,
)
