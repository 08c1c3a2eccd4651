/*
 * Home feed entry typed "notification-summary-generic" that holds a
 * HomeFeedNotificationSummaryGeneric in entryData; inherited fields default to empty strings,
 * priority 0 and visible true.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogNotificationSummaryGeneric(
    val entryData: HomeFeedNotificationSummaryGeneric,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "notification-summary-generic",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
