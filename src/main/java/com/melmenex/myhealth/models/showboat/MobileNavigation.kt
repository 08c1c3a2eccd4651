/*
 * Navigation data made of primary items and grouped secondary sections, both empty by default.
 */
package com.melmenex.myhealth.models.showboat

data class MobileNavigation(
    val primaryItems: List<MobileNavigationItem> = emptyList(),
    val secondarySections: List<MobileNavigationSection> = emptyList()
)
