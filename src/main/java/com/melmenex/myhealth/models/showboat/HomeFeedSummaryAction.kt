/*
 * Holds the action items alongside completed, extra and total counts, each zero by default, and
 * nothing here ties those counts to the list's size.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedSummaryAction(
    val actions: List<HomeFeedSummaryActionItem>,
    val completedCount: Int = 0,
    val extraCount: Int = 0,
    val startDate: String? = null,
    val totalCount: Int = 0
)
