/*
 * Holds an item reference, serving quantity and serving unit; as a data class, equality compares
 * all three.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionMealPostItem (
    val itemId:String,
    val servingQty:Double,
    val servingUnit:String
)
