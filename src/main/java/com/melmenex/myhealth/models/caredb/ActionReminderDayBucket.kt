/*
 * Groups action summaries under one reminder type and time, with a mute flag.
 */
package com.melmenex.myhealth.models.caredb

data class ActionReminderDayBucket(
    val actions: List<ActionSummary> = emptyList(),
    val type: String,
    val time: String,
    val userMuted: Boolean = false
)
