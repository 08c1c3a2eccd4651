/*
 * Holds a status and taken-at time string, with the time zone optional.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementTakenRequest(
    val status: String,
    val takenAt: String,
    val takenAtTz: String? = null
)
