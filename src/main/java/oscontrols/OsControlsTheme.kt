package oscontrols

import androidx.annotation.ColorRes

/**
 * How a system bar looks: its background colour and whether its icons are light (for a dark or
 * coloured background) or dark (for a light background).
 */
data class OsControlsTheme(
    @ColorRes val barColor: Int,
    val lightIcons: Boolean
)
