/*
 * Carries a single notification count, which is zero when none is supplied.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedNotificationSummaryContent(
    val count: Int = 0
)
