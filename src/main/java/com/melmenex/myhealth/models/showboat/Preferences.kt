/*
 * A set of user preferences; locale defaults to "en-US" and localeExplicit defaults to false.
 */
package com.melmenex.myhealth.models.showboat

data class Preferences(
    val individualPreferences: List<IndividualPreferences> = emptyList(),
    val locale: String = "en-US",
    val localeExplicit: Boolean = false)
