/*
 * Home feed entry typed "interview" that wraps a HomeFeedInterview in entryData, the only
 * constructor argument without a default.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogInterview(
    val entryData: HomeFeedInterview,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "interview",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
