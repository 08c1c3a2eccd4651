/*
 * Query variant holding the input text, a nullable search result and state.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQuerySearch(
    val input: String = "",
    val result: NutritionQueryResultSearch?,
    override val state: String = "",
) : NutritionQuery()
