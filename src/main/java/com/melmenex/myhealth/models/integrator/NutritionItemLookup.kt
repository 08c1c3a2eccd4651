package com.melmenex.myhealth.models.integrator

/**
 * Lookup types for a nutrition item
 */
abstract class NutritionItemLookup
