/*
 * Home feed entry typed "notification" that carries a HomeFeedNotification as entryData; by
 * default the entry is visible and has priority 0.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogNotification(
    val entryData: HomeFeedNotification,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "notification",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
