/*
 * Calls the notifications presenter makes on its screen: row and list refreshes, list or empty
 * state, navigation by id or target, URLs, retryable errors and an acknowledgement broadcast.
 */
package app.notifications

import navigation.Navigator
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface NotificationsView : InternalNameProvider {
    fun updateItem(position: Int)

    fun showActions(id: String)
    fun showSynoDor(id: String)
    fun showAppointments(id: String)
    fun showNotificationList(show: Boolean)
    fun showTarget(target: Navigator.NavigationTarget)
    fun refreshList()
    fun showTodos(id: String)
    fun showEmptyState()
    fun openUrl(url: String)
    fun showError(message: String, onRetry: () -> Unit)
    fun sendAcknowledgedBroadcast()
}
