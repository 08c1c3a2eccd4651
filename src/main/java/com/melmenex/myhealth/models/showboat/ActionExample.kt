/*
 * Holds an example's text together with its type string.
 */
package com.melmenex.myhealth.models.showboat

/**
 * Data class, so equal text and type give equal instances.
 */
data class ActionExample(
    val text: String,
    val type: String,
)
