/*
 * Minimal occasion reference inside a log entry, carrying only its name.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogOccasionSummary(
    val name: String = "",
)
