/*
 * Goal record with a required description; individual id defaults to empty and category to
 * general.
 */
package com.melmenex.myhealth.models.caredb

data class Goal(
    val description: String,
    val individualId: String = "",
    val uiCategory: String = "general"
)
