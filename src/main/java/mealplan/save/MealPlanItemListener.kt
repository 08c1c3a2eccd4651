/*
 * Declares callbacks that report edits to an item's name, time and calories, each keyed by name.
 */
package mealplan.save

import org.threeten.bp.LocalTime

interface MealPlanItemListener {
    fun onNameChanged(name:String)
    fun onTimeChanged(name:String,time:LocalTime)
    fun onCaloriesChanged(name:String,calories:Int)
}
