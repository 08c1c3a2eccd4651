/*
 * Defines five snake_case string constants naming times of day, from early morning to late night.
 */
package com.melmenex.myhealth.models.caredb

class ActionReminderBucket {
    companion object {
        const val EarlyMorning = "early_morning"
        const val Morning = "morning"
        const val Afternoon = "afternoon"
        const val Evening = "evening"
        const val LateNight = "late_night"
    }
}
