package com.melmenex.myhealth.models.integrator

/**
 * Fields for the item
 */
data class NutritionFavoriteItem(
        val brand: String = "",
        val id: String = "",
        val measures: List<NutritionItemMeasure> = listOf(),
        val name: String = "",
        val photo: NutritionItemPhoto? = null
)
