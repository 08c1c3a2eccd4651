/*
 * Records one journal entry for an individual within a group; attachments default to an empty
 * list.
 */
package com.melmenex.myhealth.models.caredb

data class JournalEntry(
    val attachments: List<Attachment> = emptyList(),
    val createdAt: String,
    val createdBy: String,
    val groupId: String,
    val groupName: String,
    val individualId: String,
    val text: String,
    val time: String,
)
