/*
 * Records one logged food entry with its date, item, nutrients, meal occasion and serving. Every
 * property has a default, so an instance can be built with no arguments.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLog(
    val consumedAt: String? = null,
    val entryDate: String = "",
    val favoriteItemId: String? = null,
    val item: NutritionItemLog = NutritionItemLog(),
    val nutrients: NutritionNutrients = NutritionNutrients(),
    val occasion: NutritionLogOccasionSummary = NutritionLogOccasionSummary(),
    val servingQty: Double = 0.0,
    val servingUnit: String = "",
)
