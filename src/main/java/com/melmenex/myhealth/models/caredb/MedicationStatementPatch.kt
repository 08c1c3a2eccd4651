/*
 * Mutable fields all default to null, so an instance can carry any subset of values.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementPatch(
    var displayName: String? = null,
    var doseUnit: String? = null,
    var doseValue: Double? = null,
    var reasonForUse: String? = null,
    var schedulers: List<MedicationStatementSchedulerPostOrPatch>? = null,
    var status: String? = null
)
