package app.nutrition.search

import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * Implementations must also satisfy InternalNameProvider.
 */
interface DetailView : InternalNameProvider {
    fun setTitle(title: String)
    fun setBusy(busy: Boolean)
    fun showLoader()
    fun hideLoader()
    fun showEmpty()
    fun showRetry()
    fun hideRetry()
    fun showRefresh()
    fun showList()
    fun clearList()
    fun showFooter()
    fun hideError()
    fun hideAll()
    fun showOffline()
    fun navigateBack()
    fun showContent()
    fun hideContent()
    fun showHeader()
    fun hideHeader()
    fun hideFooter()
    fun hideOffline()
    fun hideEmpty()
    fun showInfo(title: String, subtitle: String, text: String)
    fun showEntry(title: String, subtitle: String, text: String, extra: String)
    fun showSummary(title: String, subtitle: String, text: String)
    fun showLabel(title: String, text: String)
    fun showItem(title: String, subtitle: String, text: String)
    /**
     * Only the title is required; the other fields default to null, unlike showEntry, where all
     * four must be given.
     */
    fun showDetails(
        title: String,
        subtitle: String? = null,
        text: String? = null,
        extra: String? = null
    )
}
