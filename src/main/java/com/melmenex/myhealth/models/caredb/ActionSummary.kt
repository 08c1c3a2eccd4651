/*
 * Minimal action record: an id and a description, both required strings.
 */
package com.melmenex.myhealth.models.caredb

data class ActionSummary(
    val id: String,
    val description: String
)
