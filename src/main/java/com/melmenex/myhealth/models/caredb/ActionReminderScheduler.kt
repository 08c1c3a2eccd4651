/*
 * Describes a reminder schedule: a day list, start time, optional id and next reminder time.
 */
package com.melmenex.myhealth.models.caredb

data class ActionReminderScheduler(
    val byday: List<String> = emptyList(),
    val followTz: Boolean = true,
    val id: String? = null,
    val startAt: String = "",
    val nextReminderAt: String? = null
)
