/*
 * Groups items under a display name. Both default to empty.
 */
package app.moresection

import ui.moreitem.MoreItem

data class MoreSection(
    val displayName: String = "",
    val items: List<MoreItem> = emptyList()
)
