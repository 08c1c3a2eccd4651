/*
 * Combines an observation description with its reference range and value.
 */
package com.melmenex.myhealth.models.caredb

data class OrgObservation(
    val description: String,
    val referenceRange: OrgObservationsReferenceRange,
    val value: OrgObservationsValue
)
