/*
 * Holds scheduled, taken, missed and skipped dose counts for the week from startOfWeek to
 * endOfWeek.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementWeeklySummary(
    val endOfWeek: String,
    val missedCount: Int,
    val scheduledDosesCount: Int,
    val skippedCount: Int,
    val startOfWeek: String,
    val takenCount: Int
)
