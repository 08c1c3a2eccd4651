/*
 * Holds attributes with a required id and type; out T lets a Record of a subtype be used as a
 * Record of its supertype.
 */
package com.melmenex.myhealth.models.common

data class Record<out T>(
    val attributes: T,
    val id: String,
    val type: String
)
