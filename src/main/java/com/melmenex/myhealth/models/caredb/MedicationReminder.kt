/*
 * Carries only the id of the individual that a medication reminder belongs to.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationReminder(
    val individualId: String,
)
