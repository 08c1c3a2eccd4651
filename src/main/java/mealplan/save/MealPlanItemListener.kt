package mealplan.save

import zf.f_2

/**
 * Every callback identifies the occasion by its name.
 */
interface MealPlanItemListener {
    fun onNameChanged(name:String)
    fun onTimeChanged(name:String,time:f_2)
    fun onCaloriesChanged(name:String,calories:Int)
}
