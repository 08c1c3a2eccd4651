/*
 * Groups a list of search entries into one result value.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQueryResultSearch(
    val entries: List<NutritionQueryResultSearchEntry>
)
