/*
 * Query variant with only input and state, and no result field.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQueryUnknown(
    val input: String = "",
    override val state: String = "",
) : NutritionQuery()
