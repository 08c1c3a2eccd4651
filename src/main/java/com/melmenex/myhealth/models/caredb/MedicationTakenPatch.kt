/*
 * Partial form of an intake record; both fields default to null, so either can be given alone.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationTakenPatch(
    val status: String? = null,
    val takenAt: String? = null
)
