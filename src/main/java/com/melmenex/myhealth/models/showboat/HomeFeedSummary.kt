/*
 * Groups an optional action summary, nutrition summary, and start and end date strings, each of
 * which defaults to null.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedSummary(
    val action: HomeFeedSummaryAction? = null,
    val endDate: String? = null,
    val nutrition: HomeFeedSummaryNutrition? = null,
    val startDate: String? = null
)
