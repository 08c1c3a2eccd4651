/*
 * Holds the optional fields of a page update; every property defaults to null.
 */
package com.melmenex.myhealth.models.analytics

data class PageUpdate(
    val page: Page? = null,
    val internalName: String? = null,
    val errorCode: String? = null,
    val updateCode: PageUpdateCode? = null,
    val data: String? = null
) : EventData
