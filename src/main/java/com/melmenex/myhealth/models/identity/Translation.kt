/*
 * Holds a per-locale title and link; locale and title have no defaults, while htmlLink defaults to
 * null.
 */
package com.melmenex.myhealth.models.identity

data class Translation(
    val htmlLink: String? = null,
    val locale: String?,
    val title: String?
)
