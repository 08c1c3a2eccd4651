/*
 * Describes an occasion by name, display label, icon and optional default time.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogOccasion(
    val defaultTime: String? = null,
    val displayName: String,
    val iconName: String,
    val name: String,
)
