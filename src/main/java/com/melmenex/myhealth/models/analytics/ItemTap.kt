/*
 * Holds the type and optional page, subtype and button of an item tap.
 */
package com.melmenex.myhealth.models.analytics

data class ItemTap(
    val type: String,
    val page: Page? = null,
    val subtype: String? = null,
    val button: Button? = null
) : EventData
