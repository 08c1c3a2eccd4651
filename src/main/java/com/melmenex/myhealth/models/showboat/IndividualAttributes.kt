/*
 * Immutable value whose only property is a required, non-null photo string.
 */
package com.melmenex.myhealth.models.showboat

data class IndividualAttributes(
    val photo: String,
)
