/*
 * Holds optional high and low bounds as strings, not numbers.
 */
package com.melmenex.myhealth.models.caredb

data class OrgObservationsReferenceRange(
    val high: String? = null,
    val low: String? = null
)
