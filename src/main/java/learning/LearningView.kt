/*
 * Calls a learning screen accepts: list or empty state, row refresh, error messages and opening
 * content links.
 */
package learning

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface LearningView : InternalNameProvider {
    fun showArticles()
    fun showEmptyState()
    fun refreshArticles()
    fun showError(message: String)
    fun openContentUrl(contentUrl: String)
}
