/*
 * Pairs a medication id with a status and a taken-at time, all kept as plain strings.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedMedicationTaken(
    val id: String,
    val status: String,
    val takenAt: String
)
