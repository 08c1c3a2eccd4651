/*
 * Wraps HomeFeedSummary as a HomeFeedLog entry; entryData is the only required argument, and
 * entryType defaults to SUMMARY but can be passed explicitly.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogSummary(
    val entryData: HomeFeedSummary,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.SUMMARY,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
