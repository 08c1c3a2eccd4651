/*
 * Attributes for asking to share an individual with an email address, with the share type
 * defaulting to read_write.
 */
package com.melmenex.myhealth.models.sharing

data class SharedRequestAttributes(
    val individualId: String,
    val sharedWithEmail: String,
    val sharedType: String = "read_write"
)
