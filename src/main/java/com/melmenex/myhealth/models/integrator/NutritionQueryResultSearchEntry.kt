/*
 * One search entry: id, name and servingUnit must be given, while brand and photo are optional and
 * servingQty defaults to one.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionQueryResultSearchEntry(
    val brand: String? = null,
    val category: String = "common",
    val id: String,
    val name: String,
    val photo: NutritionItemPhoto? = null,
    val servingQty: Double = 1.0,
    val servingUnit: String
)
