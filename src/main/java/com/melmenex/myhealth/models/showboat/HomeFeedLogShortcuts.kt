/*
 * Wraps HomeFeedShortcuts as a HomeFeedLog entry; only entryData is required, and entryType
 * defaults to SHORTCUTS, priority to 0 and visible to true.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogShortcuts(
    val entryData: HomeFeedShortcuts,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.SHORTCUTS,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
