/*
 * Describes a deleted item by a required type, an optional page and an optional subtype.
 */
package com.melmenex.myhealth.models.analytics

data class ItemDelete(
    val type: String,
    val page: Page? = null,
    val subtype: String? = null
) : EventData {
}
