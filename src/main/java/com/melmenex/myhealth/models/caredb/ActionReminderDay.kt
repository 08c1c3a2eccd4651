/*
 * Pairs one day string with its list of reminder day buckets.
 */
package com.melmenex.myhealth.models.caredb

data class ActionReminderDay(
    val buckets: List<ActionReminderDayBucket>,
    val day: String,
)
