/*
 * Immutable value of name, title and detail strings, plus an imageUrl that may be null and
 * defaults to null.
 */
package com.melmenex.myhealth.models.showboat

data class LandingPage(
    val detail: String,
    val imageUrl: String? = null,
    val name: String,
    val title: String,
)
