/*
 * Fields for creating a statement; each defaults to null except status, which defaults to
 * "active".
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementUiPost(
    val displayName: String? = null,
    val doseUnit: String? = null,
    val doseValue: Double? = null,
    val reasonForUse: String? = null,
    val schedulers: List<MedicationStatementSchedulerPostOrPatch>? = null,
    val status: String = "active"
)
