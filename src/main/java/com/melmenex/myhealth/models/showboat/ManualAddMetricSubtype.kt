/*
 * Immutable pairing of a subtype name with its count, held in the subtypes list of
 * ManualAddMetric.
 */
package com.melmenex.myhealth.models.showboat

data class ManualAddMetricSubtype(
    val count: Int,
    val subtype: String,
)
