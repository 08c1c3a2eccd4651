/*
 * Page-entry event data whose fields all have defaults, so any may be omitted.
 */
package com.melmenex.myhealth.models.analytics

data class PageEnter(
    val page: Page? = null,
    val rawPageName: String? = null,
    val internalName: String? = "",
    val data: String? = null
) : EventData
