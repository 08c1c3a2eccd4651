package app.nutrition.search

import events.AnalyticsEvent
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter

interface DetailPresenter : ItemClickPresenter<ItemBinder<AnalyticsEvent>> {
    /**
     * Only the view is required; query, category and tag default to null, so callers may pass any
     * subset.
     */
    fun attach(
        view: DetailView,
        query: String? = null,
        category: String? = null,
        tag: String? = null,
        sortOrder: String = ""
    )

    fun detach()
    fun reload()
    fun onRetry()
    fun refresh()
    fun clearState()
    fun openScreen(screen: String)
    fun openLink(url: String)
    fun showMessage(message: String)
    fun trackEvent(name: String)
    fun hideKeyboard()
    fun finish()
    fun showError(message: String)
    /**
     * Unlike attach, every argument here is non-null and no sort order is taken.
     */
    fun bind(view: DetailView, query: String, category: String, tag: String)
    fun showProgress()
    fun dismissDialog()
}
