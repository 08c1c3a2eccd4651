package com.melmenex.myhealth.models.integrator

/**
 * Lookup nutrition item using an itemId
 */
data class NutritionItemLookupItem(val itemId: String) : NutritionItemLookup()
