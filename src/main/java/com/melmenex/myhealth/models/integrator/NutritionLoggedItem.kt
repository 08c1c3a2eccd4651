/*
 * A logged item with brand, name and measures; only photo may be null.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLoggedItem(
    val brand: String = "",
    val measures: List<NutritionItemMeasure> = listOf(),
    val name: String = "",
    val photo: NutritionItemPhoto? = null
)
