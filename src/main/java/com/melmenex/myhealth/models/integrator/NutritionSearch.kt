/*
 * Holds one required input string, which has no default value.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionSearch(
    val input: String
)
