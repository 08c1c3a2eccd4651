/*
 * Pairs a query's input text with its lookup result, which may be null.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQueryItem(
    val input: String = "'",
    val result: NutritionLookupItem?,
    override val state: String = ""
) : NutritionQuery()
