/*
 * Schedule settings and taken records; every field has a default.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementScheduler(
    val byday: List<String> = listOf("MO", "WE", "FR"),
    val frequency: String = "DAILY",
    val id: String = "",
    val nextDueAt: String? = null,
    val recurrence: String? = null,
    val sendReminder: Boolean = false,
    val startAt: String = "",
    val takens: List<MedicationSchedulerTaken>? = null
)
