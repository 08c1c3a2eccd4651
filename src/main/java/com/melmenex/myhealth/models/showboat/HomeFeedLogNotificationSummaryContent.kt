/*
 * Home feed entry typed "notification-summary-content" whose entryData is a
 * HomeFeedNotificationSummaryContent; it differs from the generic summary entry only in its
 * payload class and type string.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogNotificationSummaryContent(
    val entryData: HomeFeedNotificationSummaryContent,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "notification-summary-content",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
