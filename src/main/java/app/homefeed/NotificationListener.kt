/*
 * Declares the callbacks a notification feed host implements, on top of the LogSink contract it
 * extends. NotificationItemView calls only dismissNotification and the inherited logWithSpan; the
 * other members cover navigation, analytics, retry, refresh and links.
 */
package app.homefeed

import com.melmenex.myhealth.models.analytics.Page
import app.logging.LogSink
import org.threeten.bp.LocalTime

interface NotificationListener: LogSink {
    fun openScreen(path: String)
    fun trackPage(page: Page)
    fun navigateTo(logId: String, schedulerId: String, skipped: Boolean, name: String, time: LocalTime)
    fun onEmpty()
    fun onRetry()
    fun onClose()
    fun onNotificationShown(id: String)
    /**
     * Called from the dismiss button's click, after that button has turned on its loading state.
     */
    fun dismissNotification(id: String)
    fun openNotification(id: String)
    fun showDetails(id: String)
    fun onTypeSelected(id: String)
    fun onPositionSelected(position: Int)
    fun logEvent2(event_category: String, event_action: String)
    fun openUrl(url: String)
    fun trackAnalytics(id: String, interviewId: String, questionId: String, isFho: Boolean)
    fun onRefresh()
    fun showMessage(text: String, importance: String)
    fun openLink(url: String)
}
