/*
 * Holds the next and previous reminder times, either of which may be null, and whether to send a
 * reminder.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationScheduler(
    val nextReminderAt: String?,
    val previousReminderAt: String?,
    val sendReminder: Boolean
)
