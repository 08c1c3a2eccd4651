package com.melmenex.myhealth.models.integrator

/**
 * Post values for adding a favorite nutrition item
 */
data class NutritionFavoritePost(
        val individualId: String,
        val itemId: String
)
