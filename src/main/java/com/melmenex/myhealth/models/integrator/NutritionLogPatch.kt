/*
 * A nutrition log update in which consumedAt may be null but both serving fields are required.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLogPatch(val consumedAt: String?, val servingQty: Double, val servingUnit: String)
