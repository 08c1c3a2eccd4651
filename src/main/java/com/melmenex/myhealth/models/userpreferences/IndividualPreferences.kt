/*
 * Per-individual settings, found by id: pinned charts plus a preferred source per chart type.
 */
package com.melmenex.myhealth.models.userpreferences

data class IndividualPreferences (
        val id: String,
        val pinnedCharts: List<String>,
        val preferredSources: List<PreferredSource>
)
