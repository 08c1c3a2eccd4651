/*
 * Immutable value pairing a content type string with an entry id.
 */
package com.melmenex.myhealth.models.caredb

data class PostJournalAttachment(
    val contentType: String,
    val entryId: String
)
