/*
 * A group of navigation items; its title may be null and its items default to empty.
 */
package com.melmenex.myhealth.models.showboat

data class MobileNavigationSection(
    val displayName: String? = null,
    val items: List<MobileNavigationItem> = emptyList()
)
