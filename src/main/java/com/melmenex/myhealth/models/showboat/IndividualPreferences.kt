/*
 * Immutable preference record keyed by a required id; every list defaults to empty, so callers may
 * pass only the id.
 */
package com.melmenex.myhealth.models.showboat

data class IndividualPreferences(
    val id: String,
    val mobileNavItems: List<String> = emptyList(),
    val otherCharts: List<String> = emptyList(),
    val pinnedCharts: List<String> = emptyList(),
    val pinnedFeatures: List<String> = emptyList(),
    val preferredSources: List<PreferredSource> = emptyList(),
)
