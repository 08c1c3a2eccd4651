/*
 * Only id is required; type defaults to "organization" and the other fields default to null.
 */
package com.melmenex.myhealth.models.user

data class SharingInfo(
    val id: String,
    val displayName: String? = null,
    val contactMessage: String? = null,
    val name: String? = null,
    val type: String = "organization"
)
