/*
 * Holds one set of nutrient amounts, each defaulting to 0.0 so any nutrient left out at
 * construction reads as zero.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionNutrients(
    val calories: Double = 0.0,
    val cholesterol: Double = 0.0,
    val dietaryFiber: Double = 0.0,
    val potassium: Double = 0.0,
    val protein: Double = 0.0,
    val saturatedFat: Double = 0.0,
    val sodium: Double = 0.0,
    val sugars: Double = 0.0,
    val totalCarbohydrate: Double = 0.0,
    val totalFat: Double = 0.0
)
