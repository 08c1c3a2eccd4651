/*
 * Wraps a Banner as a home feed log entry, giving every inherited HomeFeedLog field a default.
 */
package com.melmenex.myhealth.models.showboat

/**
 * Only entryData must be passed; entryType defaults to "banner", priority to 0, visible to true
 * and the other strings to empty.
 */
class HomeFeedLogBanner (
    val entryData: Banner,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "banner",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
    ) : HomeFeedLog()
