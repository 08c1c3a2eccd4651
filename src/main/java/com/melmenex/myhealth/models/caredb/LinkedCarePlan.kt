/*
 * Describes a linked care plan; every field defaults to empty, so it can be built with no
 * arguments.
 */
package com.melmenex.myhealth.models.caredb

data class LinkedCarePlan(
    val description: String = "",
    val id: String = "",
    val title: String = "",
)
