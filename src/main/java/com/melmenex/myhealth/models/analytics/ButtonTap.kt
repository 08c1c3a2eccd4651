/*
 * Carries an optional tapped button and page, each either typed or as a raw string.
 */
package com.melmenex.myhealth.models.analytics

data class ButtonTap(
    val name: Button? = null,
    val rawName: String? = null,
    val page: Page? = null,
    val pageName: String? = null,
) : EventData {
}
