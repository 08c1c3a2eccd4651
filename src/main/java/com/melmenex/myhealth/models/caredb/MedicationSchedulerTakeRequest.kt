/*
 * Reports a medication as taken with a status and time; the time zone is optional and null by
 * default.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationSchedulerTakeRequest(
    val status: String,
    val takenAt: String,
    val takenAtTz: String? = null
)
