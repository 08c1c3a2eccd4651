/*
 * Callbacks the conversations presenter uses to drive its screen: refreshing the list or replacing
 * it with empty or no-feature states, showing or hiding search, styling the header, and opening a
 * channel or individual-group thread.
 */
package app.conversations

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ConversationsView : InternalNameProvider, ErrorHandler {

    fun refreshList()
    fun showEmptyState(
        imageResId: Int?,
        title: String,
        message: String)

    fun showList()

    fun openChannel(name: String, channelId: String)
    fun openIndividualGroup(name: String, individualGroupId: String)
    fun setHeaderPrimary(primary: Boolean)
    fun showNoFeatureState(title: String, message: String)
    fun hideSearch()
    fun focusSearch()
}
