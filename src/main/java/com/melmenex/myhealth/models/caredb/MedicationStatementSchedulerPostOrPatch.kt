/*
 * byday, sendReminder and startAt must be given; id defaults to null, followTz to true.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementSchedulerPostOrPatch(
    val byday: List<String>,
    val followTz: Boolean = true,
    val frequency: String = "DAILY",
    val id: String? = null,
    val sendReminder: Boolean,
    val startAt: String,
)
