/*
 * Pairs a category id with its displayName and name values.
 */
package com.melmenex.myhealth.models.caredb

data class ActionCategorySummary(
    val id: String,
    val displayName: String,
    val name: String,
)
