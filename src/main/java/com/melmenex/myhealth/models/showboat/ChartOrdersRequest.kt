/*
 * Carries one individual's chart identifiers, split into a pinned list and an other list.
 */
package com.melmenex.myhealth.models.showboat

data class ChartOrdersRequest(
    val individualId: String,
    val otherCharts: List<String>,
    val pinnedCharts: List<String>
)
