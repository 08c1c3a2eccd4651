/*
 * Holds the feature shortcut names as strings, an empty list rather than null by default.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedShortcuts(
    val featureShortcuts: List<String> = emptyList()
)
