package com.melmenex.myhealth.models.showboat

/**
 * Wellness vision log entry; its entryType defaults to WELLNESS_VISION and it carries
 * HomeFeedMiviRa data.
 */
class HomeFeedLogMiviRa(
    val entryData: HomeFeedMiviRa,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.WELLNESS_VISION,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
