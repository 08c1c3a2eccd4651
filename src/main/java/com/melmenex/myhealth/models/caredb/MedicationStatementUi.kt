/*
 * Holds a medication statement for display, with defaults so any field can be omitted: empty
 * strings, a 0.0 dose and an empty scheduler list.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementUi(
    val activeCarePlan: LinkedCarePlan? = null,
    val attachments: List<MedicationStatementAttachment>? = null,
    val createdBy: MedicationStatementUser? = null,
    val displayDescription: String = "",
    val displayName: String = "",
    val doseUnit: String = "",
    val doseValue: Double = 0.0,
    val lastTakenAt: String? = null,
    val reasonForUse: String = "",
    val schedulers: List<MedicationStatementScheduler> = emptyList(),
    val status: String = ""
)
