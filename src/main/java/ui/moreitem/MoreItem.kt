/*
 * Describes one menu entry: label, badge text, icon and its background colour, and a name that
 * MoreItemView passes to click listeners.
 */
package ui.moreitem

import com.centivo.participant.R

data class MoreItem(
    var badge: String = "",
    var displayName: String = "",
    val icon: Int = R.drawable.ic_ico_generic,
    var iconBackgroundColor: Int = R.color.greenBlue,
    val isFixed: Boolean = false,
    val name: String = ""
)
