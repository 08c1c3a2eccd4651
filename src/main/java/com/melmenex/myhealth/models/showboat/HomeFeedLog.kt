package com.melmenex.myhealth.models.showboat

/*
    Each log entry type extends this abstract class
    Ensures that all log entries contain following fields
 */
abstract class HomeFeedLog {
    abstract val entryId: String
    /**
     * Times are plain strings; nothing in this class parses or orders them.
     */
    abstract val entryTime: String
    abstract val entryType: String
    abstract val individualId: String
    abstract val lastModifiedTime: String
    abstract val priority: Int
    abstract val visible: Boolean
}
