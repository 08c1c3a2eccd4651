/*
 * Holds averaged intake over a span of days beside calorie and macronutrient goals, giving each
 * macronutrient as both an amount and a percentage.
 */
package com.melmenex.myhealth.models.showboat

/**
 * Only startDate is optional, so every other value must be passed.
 */
data class HomeFeedSummaryNutrition(
    val avgCalories: Double,
    val avgCarb: Double,
    val avgCarbPct: Double,
    val avgFat: Double,
    val avgFatPct: Double,
    val avgProtein: Double,
    val avgProteinPct: Double,
    val days: Int,
    val goalCalories: Double,
    val goalProtein: Double,
    val goalProteinPct: Double,
    val goalTotalCarbohydrate: Double,
    val goalTotalCarbohydratePct: Double,
    val goalTotalFat: Double,
    val goalTotalFatPct: Double,
    val startDate: String = "",
)
