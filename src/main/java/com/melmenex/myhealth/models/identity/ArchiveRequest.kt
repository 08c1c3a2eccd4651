/*
 * Describes an archive request whose fields all default, so it can be built empty.
 */
package com.melmenex.myhealth.models.identity

data class ArchiveRequest (
        val createdBy: String = "",
        val createdTime: String = "",
        val individualId: String = "",
        val interviewId: String = "",
        val lastModifiedTime: String = "",
        val requestState: String = "survey-started"
)
