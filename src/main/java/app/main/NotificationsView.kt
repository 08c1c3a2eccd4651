/*
 * Declares a Presenter over MainView for notifications: filtering by navigation request, updating
 * topics, listing notifications as navigation items, and reporting outcomes through messages,
 * dialogs, toasts, errors, an empty state and refresh completion.
 */
package app.main

import com.melmenex.myhealth.models.courier.NotificationData
import com.melmenex.myhealth.ui.base.Presenter
import navigation.NavigationItem
import navigation.Navigator

interface NotificationsView: Presenter<MainView> {
    fun setFilter(request: Navigator.NavigationRequest)
    fun updateTopics(message: String, messages: List<String>)
    fun getNotifications(message: String): List<NavigationItem>
    fun showEmptyState()
    fun isVisible(): Boolean
    fun showMessage(message: String, target: String)
    fun showError(message: String)
    fun showDialog(message: String, title: String, target: String?)
    fun showNotification(notification: NotificationData?)
    fun showToast(message: String, target: String)
    fun onRefreshDone()
}
