/*
 * Data for creating a nutrition log entry; only consumedAt is optional, and it defaults to null.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogPost(
    val consumedAt: String? = null,
    val entryDate: String,
    val individualId: String,
    val itemId: String,
    val occasionName: String,
    val servingQty: Double,
    val servingUnit: String
)
