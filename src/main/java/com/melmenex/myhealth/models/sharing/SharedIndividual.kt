/*
 * Describes an individual shared with another id, with a share type defaulting to read_write and
 * optional details of who it is shared with.
 */
package com.melmenex.myhealth.models.sharing

data class SharedIndividual(
    val individualId: String,
    val sharedWithId: String,
    val sharedType: String = "read_write",
    val sharedWithDetails: SharedWithDetails? = null
)
