/*
 * Describes a taken record; status defaults to "TAKEN" and the other fields default to empty.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationSchedulerTaken(
    val id: String = "",
    val status: String = "TAKEN",
    val takenAt: String = ""
)
