/*
 * Event data holding just the tapped link's URL.
 */
package com.melmenex.myhealth.models.analytics

data class LinkTap(
    val url: String
) : EventData
