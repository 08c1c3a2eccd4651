package com.melmenex.myhealth.models.integrator

/**
 * Lookup nutrition item using an upc
 */
data class NutritionItemLookupUpc(val upc: String) : NutritionItemLookup()
