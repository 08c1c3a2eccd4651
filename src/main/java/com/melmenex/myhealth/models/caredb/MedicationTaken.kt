/*
 * Holds one medication intake record as a status and time, both plain strings.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationTaken(
    val status: String,
    val takenAt: String
)
