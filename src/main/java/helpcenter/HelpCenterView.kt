/*
 * Lists the calls the help center presenter makes on its screen: toggling the topic list and
 * feedback card, refreshing rows and opening a URL.
 */
package helpcenter

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface HelpCenterView: InternalNameProvider, ErrorHandler, FeedbackDialogHost {
    fun showFeedbackCard()

    fun refreshPopularTopics()

    fun showPopularTopics()

    fun hideFeedbackCard()

    fun openUrl(url: String)

    fun hidePopularTopics()
}
