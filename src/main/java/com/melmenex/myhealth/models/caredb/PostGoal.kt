/*
 * Immutable value holder of three non-null strings tied to one individual.
 */
package com.melmenex.myhealth.models.caredb

data class PostGoal(
    val description: String,
    val individualId: String,
    val uiCategory: String
)
