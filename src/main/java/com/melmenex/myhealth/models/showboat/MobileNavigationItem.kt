/*
 * One navigation entry; every field has a default, and the short name is null unless given.
 */
package com.melmenex.myhealth.models.showboat

data class MobileNavigationItem(
    val displayName: String = "",
    val displayNameShort: String? = null,
    val isFixed: Boolean = false,
    val name: String = ""
)
