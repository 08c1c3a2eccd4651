package com.melmenex.myhealth.models.integrator

/**
 * Favorite nutrition items
 */
data class NutritionFavorite(
        val createdAt: String = "",
        val individualId: String = "",
        val item: NutritionFavoriteItem
)
