package com.melmenex.myhealth.models.showboat

class HomeFeedLogTodo (
    val entryData: HomeFeedTodo,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.TODO,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 150,
    override val visible: Boolean = true
) : HomeFeedLog()
