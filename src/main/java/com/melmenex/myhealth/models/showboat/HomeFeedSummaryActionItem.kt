/*
 * A summarized home-feed action; every field has a default, so an instance can be built with no
 * arguments.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedSummaryActionItem(
    val achievedPct: Double = 0.0,
    val description: String = "",
    val id: String = "",
    val scaleMostFrequent: String = "neutral",
    val type: String = "scale",
    val valueAvg: Double = 0.0,
    val valueTotal: Double = 0.0,
)
