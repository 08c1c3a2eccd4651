/*
 * Declares a HomeFeedLog entry that carries no entryData; only its metadata fields exist, with
 * entryType defaulting to WELLNESS_VISION_PROMPT.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogMiviRaPrompt(
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.WELLNESS_VISION_PROMPT,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
