/*
 * Holds one meal occasion for the save dialog. Its name keys the dialog's selection map,
 * displayName labels its row, and items supplies the checkboxes.
 */
package mealplan.save

import events.AnalyticsEvent
import org.threeten.bp.LocalTime

data class MealPlanOccasionItem(
    var calories: String? = null,
    val displayName: String = "",
    val items: ArrayList<AnalyticsEvent.Item> = ArrayList(),
    val name: String = "",
    var subCalories: String? = null,
    val time: LocalTime? = null)
