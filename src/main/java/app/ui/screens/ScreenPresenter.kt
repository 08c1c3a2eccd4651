package app.ui.screens

import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * The onboarding screen as its presenter drives it: one call per step to show, and onRetry to
 * leave onboarding for the main screen.
 */
interface ScreenPresenter : InternalNameProvider {
    /**
     * True when the location step can be skipped (fine location already granted).
     */
    fun isRefreshing(): Boolean

    /** Shows the location step. */
    fun onDestroy1()

    /** Shows the welcome step. */
    fun onStart1()

    /** Shows the photo step. */
    fun onStart2()

    /** Shows the tracking step. */
    fun onStop2()

    /** Leaves onboarding. */
    fun onRetry()
}
