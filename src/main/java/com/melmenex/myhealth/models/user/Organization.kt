/*
 * Holds an organization's id, name and a separate displayName, all non-null strings.
 */
package com.melmenex.myhealth.models.user

data class Organization(
    val id: String,
    val name: String,
    val displayName: String
)
