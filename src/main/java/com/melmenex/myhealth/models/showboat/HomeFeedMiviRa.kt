/*
 * Immutable value holding a description string and a goal identifier string.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedMiviRa(
    val description: String,
    val goalId: String,
)
