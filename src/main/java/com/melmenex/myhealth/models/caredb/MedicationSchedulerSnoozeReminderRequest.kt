/*
 * Asks to snooze a reminder by 30 minutes unless another delay is given.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationSchedulerSnoozeReminderRequest(
    val delayMins: Int = 30
)
