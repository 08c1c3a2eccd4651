/*
 * Groups a list of achievement entries with one startOfWeek string.
 */
package com.melmenex.myhealth.models.caredb

data class ActionDailyAchievement(
    val startOfWeek: String,
    val achievements: List<ActionAchievement>
)
