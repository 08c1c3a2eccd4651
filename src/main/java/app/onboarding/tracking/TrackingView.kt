/*
 * Screen contract the presenter drives: it sets the title, options and button labels, toggles an
 * empty-state hint, shows errors with an optional action, and closes.
 */
package app.onboarding.tracking

import com.melmenex.myhealth.models.common.Option
import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * Selection UI for configuring individual tracking behavior.
 */
interface TrackingView : InternalNameProvider {
    fun clearOptions()
    fun setOptions(options: List<Option>)
    fun setTitle(text: String)
    fun setCancelText(text: String)
    fun setSubmitText(text: String)

    fun close()
    fun showEmptyState()
    fun hideEmptyState()
    fun showError(message: String, action: (() -> Unit)? = null)
}
