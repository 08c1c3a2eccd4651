package com.melmenex.myhealth.models.showboat

/**
 * Home feed entry whose type is not known to the app.
 * */
class HomeFeedLogUnknown(
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
