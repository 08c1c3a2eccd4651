/*
 * Folds seven parent contracts into the single view the MainScreen presenter drives, adding title,
 * subtitle, progress, tooltip, warning, banner, placeholder, timeline, retry and close controls.
 */
package actioncreate.fragment

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ActionsView :
        InternalNameProvider,
        CategoryListView,
        ActionListScreen,
        SettingsScreen,
        PagerListener,
        SheetActions,
        EditActions {
    fun setTitle(title: String)

    fun setSubtitle(subtitle: String)

    fun setProgress(progress: Int)

    /**
     * Takes no position argument, so the target position is left to the implementation.
     */
    fun scrollToPosition()

    fun hideTooltip()

    fun showTooltip(tooltip: String)

    fun hideWarning()

    fun showWarning()

    fun hideBanner()

    fun close()

    fun showBanner(banner: String)

    fun showSubmit()

    fun hidePlaceholder()

    fun showPlaceholder()

    fun hideTimeline()

    fun showTimeline()

    fun hideRetryButton()

    fun showRetryButton()
}
