package com.melmenex.myhealth.models.integrator

/**
 * Values of a nutrition item entry
 */
 data class NutritionItemLog(
        val brand: String = "",
        val id: String = "",
        val measures: List<NutritionItemMeasure> = listOf(),
        val name: String = "",
        val photo: NutritionItemPhoto? = null
)
