/*
 * Immutable count with an optional subtype breakdown and last-modified string, both defaulted when
 * omitted.
 */
package com.melmenex.myhealth.models.showboat

data class ManualAddMetric(
    val count: Int,
    val lastModifiedAt: String = "",
    val subtypes: List<ManualAddMetricSubtype> = emptyList(),
)
