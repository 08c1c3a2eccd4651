/*
 * Wraps a single non-null String id.
 */
package com.melmenex.myhealth.models.identity

data class Individual(
    val id: String
)
