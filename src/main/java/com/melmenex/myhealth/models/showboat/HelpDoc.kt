/*
 * Pairs a help document's name with its url, both required strings.
 */
package com.melmenex.myhealth.models.showboat

data class HelpDoc(
    val name: String,
    val url: String
)
