package oscontrols

import com.centivo.participant.R

/**
 * The system-bar looks the screens use. Themes go to StatusBarStyler.applyTheme (status and
 * navigation bars), styles to applyStyle (status bar only, following a HeaderView).
 */
object OsControlsFactory {

    /** The app's default: light bars with dark icons. */
    fun create() = OsControlsTheme(R.color.osControlsLight, lightIcons = false)

    /** Light icons over the primary colour, for screens whose header shows. */
    fun lightTheme() = OsControlsTheme(R.color.osControlsPrimary, lightIcons = true)

    /** Dark icons over a light bar, for screens without a header. */
    fun darkTheme() = OsControlsTheme(R.color.osControlsLight, lightIcons = false)

    /** Status bar under a plain header (background colour, dark icons). */
    fun defaultStyle() = OsControlsTheme(R.color.osControlsLight, lightIcons = false)

    /** Status bar under a primary-coloured header. */
    fun primaryStyle() = OsControlsTheme(R.color.osControlsPrimary, lightIcons = true)

    /** Status bar under a header shown in its non-primary look. */
    fun nonPrimaryStyle() = OsControlsTheme(R.color.osControlsSecondary, lightIcons = false)
}
