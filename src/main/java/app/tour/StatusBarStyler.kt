package app.tour

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.centivo.participant.R
import oscontrols.OsControlsTheme

/**
 * Colours an activity's status and navigation bars. The dark override, on while the bottom
 * navigation shows, keeps the navigation bar light with dark icons to match it; off, the
 * navigation bar follows the theme.
 */
class StatusBarStyler(private val activity: Activity) {

    private var theme: OsControlsTheme? = null
    private var darkOverride = false

    fun applyTheme(theme: OsControlsTheme) {
        this.theme = theme
        applyStyle(theme)
        applyNavigationBar()
    }

    /**
     * Colours the status bar only; the theme's navigation bar stays.
     */
    fun applyStyle(style: OsControlsTheme) {
        val window = activity.window ?: return
        window.statusBarColor = ContextCompat.getColor(activity, style.barColor)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !style.lightIcons
    }

    fun enableDarkOverride() {
        darkOverride = true
        applyNavigationBar()
    }

    fun disableDarkOverride() {
        darkOverride = false
        applyNavigationBar()
    }

    private fun applyNavigationBar() {
        val window = activity.window ?: return
        val current = theme
        val color = if (darkOverride || current == null) R.color.osControlsLight else current.barColor
        val lightIcons = if (darkOverride || current == null) false else current.lightIcons
        window.navigationBarColor = ContextCompat.getColor(activity, color)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = !lightIcons
    }
}
