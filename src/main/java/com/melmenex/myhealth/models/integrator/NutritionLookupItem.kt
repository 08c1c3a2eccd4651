/*
 * Holds one lookup result; every field has a default, and only favoriteItemId and photo may be
 * null.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLookupItem(
    val brand: String = "",
    val favoriteItemId: String? = null,
    val itemId: String = "",
    val measures: List<NutritionItemMeasure> = emptyList(),
    val name: String = "",
    val photo: NutritionItemPhoto? = null
)
