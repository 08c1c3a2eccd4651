/*
 * Immutable value for a to-do; dueTime and notes default to null when omitted.
 */
package com.melmenex.myhealth.models.caredb

data class PostTodoEntry(
    val dueTime: String? = null,
    val individualId: String,
    val notes: String? = null,
    val text: String,
    val providerNotes: String
)
