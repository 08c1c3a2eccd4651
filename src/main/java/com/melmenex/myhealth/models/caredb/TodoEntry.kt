/*
 * Holds one to-do item for an individual, with its author, timestamps, completion state, notes and
 * an optional link to a care plan.
 */
package com.melmenex.myhealth.models.caredb

/**
 * Every property has a default, so an entry can be built with no arguments; it then starts not
 * done and active, with null care plan, due time and notes.
 */
data class TodoEntry (
    val carePlan: LinkedCarePlan? = null,
    val createdAt: String = "",
    val createdBy: String = "",
    val createdByFirstName: String = "",
    val createdByLastName: String = "",
    val done: Boolean = false,
    val individualId: String = "",
    val isActive: Boolean = true,
    val lastModifiedAt: String = "",
    val lastModifiedBy: String = "",
    val dueTime: String? = null,
    val notes: String? = null,
    val text: String = "",
    val providerNotes: String = ""
)
