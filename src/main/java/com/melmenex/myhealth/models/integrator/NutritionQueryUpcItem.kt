/*
 * Query variant pairing its input with a nullable looked-up item.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQueryUpcItem(
    val input: String = "'",
    val result: NutritionLookupItem?,
    override val state: String = "",
) : NutritionQuery()
