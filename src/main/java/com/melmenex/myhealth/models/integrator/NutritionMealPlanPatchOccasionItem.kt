/*
 * Groups meal items under an occasion name, keeping them in a mutable ArrayList.
 */
package com.melmenex.myhealth.models.integrator

import java.util.ArrayList

data class NutritionMealPlanPatchOccasionItem (
    val mealItems:ArrayList<NutritionMealPlanPatchMealItem>,
    val occasionName:String
)
