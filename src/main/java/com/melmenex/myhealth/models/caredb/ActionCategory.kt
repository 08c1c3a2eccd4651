/*
 * Holds one action category; every field has a default, so it can be built with no arguments.
 */
package com.melmenex.myhealth.models.caredb

data class ActionCategory(
    val createdAt: String = "",
    val createdBy: String? = null,
    val displayName: String = "",
    val hint: String = "",
    val lastModifiedBy: String? = null,
    val lastModifiedAt: String = "",
    val metrics: List<String> = emptyList(),
    val name: String = "",
)
