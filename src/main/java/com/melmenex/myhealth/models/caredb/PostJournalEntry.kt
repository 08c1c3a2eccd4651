/*
 * Immutable value tying text and a time string to an individual.
 */
package com.melmenex.myhealth.models.caredb

data class PostJournalEntry(
    val groupId: String,
    val individualId: String,
    val text: String,
    val time: String
)
