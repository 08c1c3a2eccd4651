/*
 * Shows the user's server notifications as a list. Attaching a view fetches records through the
 * courier API, turns each record into a view item according to its push payload subtype, and then
 * tells the view to refresh and show either the list or an empty state. Taps go through
 * acknowledgeOrDismiss, which acknowledges an unread record on the server before running the tap's
 * callback. A successful acknowledgement or delete fetches the list again. The raw records, the
 * mapped items and the loading flag are shared by every method; after a fetch the two lists come
 * from the same response in the same order, so a position means the same row in both.
 */
package app.notifications

import app.api.CourierApi
import app.data.DataManager
import app.logging.Binder
import app.logging.Notification2
import app.logging.Notification2.ActionNotification
import app.logging.Notification2.AppointmentNotification
import app.logging.Notification2.ArticleNotification
import app.logging.Notification2.CarePlanNotification
import app.logging.Notification2.GenericNotification
import app.logging.Notification2.TodoNotification
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.courier.AckRequest
import com.melmenex.myhealth.models.courier.Fcm
import com.melmenex.myhealth.models.courier.FcmAction
import com.melmenex.myhealth.models.courier.FcmCarePlan
import com.melmenex.myhealth.models.courier.FcmContent
import com.melmenex.myhealth.models.courier.FcmOrgAppointment
import com.melmenex.myhealth.models.courier.FcmTodo
import com.melmenex.myhealth.models.courier.Notification
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.launchWithSelf
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import navigation.Navigator.NavigationTarget

class NotificationsPresenterImpl(
  private val localeInfo: LocaleInfo,
  private val notificationsManager: NotificationsManager,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) :
  BasePresenter<NotificationsView>(dataManager, i18n, dispatcher, Page.Notifications), NotificationsPresenter {
  /**
   * Resolved once at construction; every later request goes through this same instance.
   */
  private val repository: CourierApi = dataManager.sessionStore.courierApi

  /**
   * Starts true and becomes false only after the first successful fetch; until then
   * getItemViewType returns 1 for every position.
   */
  private var isLoading = true
  private var notifications = listOf<Record<Notification>>()

  /**
   * Three placeholder items so that count is 3 and rows can render before the first fetch; they
   * stay if that fetch fails.
   */
  private var items: List<Notification2> = listOf(
    GenericNotification(),
    GenericNotification(),
    GenericNotification()
  )

  /**
   * fetchNotifications is suspended, so the refetch finishes before onAcknowledged runs. On
   * failure onAcknowledged still runs, so the follow-up navigation happens either way, and the
   * error is recorded.
   */
  private suspend fun acknowledgeNotification(id: String, onAcknowledged: (() -> Unit)?, isMarkAsRead: Boolean) {
    runCatching { repository.acknowledgeNotification(id, AckRequest(isMarkAsRead)).await() }
      .onSuccess {
        view?.sendAcknowledgedBroadcast()
        fetchNotifications()
        onAcknowledged?.invoke()
      }
      .onFailure { error ->
        onAcknowledged?.invoke()
        recordEvent(ApiError(error))
      }
  }

  private fun mapToView(record: Record<Notification>): Notification2 {
    // Converts the server timestamp to local time using the injected clock, which also decides
    // what counts as today.
    val date = record.attributes.createdAt.parseServerDateTimeToLocal(tardis)
    // Notifications from today show only the time
    val format = if (tardis.today().isEqual(date.toLocalDate())) DateFormat.Time else DateFormat.DateMedium
    // A record created today at 09:30 gets DateFormat.Time and one from yesterday gets DateMedium;
    // the acknowledged flag becomes the item's dismissed state.
    val acknowledged = record.attributes.acknowledged
    // Picks the item type from the payload subtype and replaces a missing data id with an empty
    // string. A null payload or any other subtype becomes a GenericNotification, with an empty
    // title and message when the payload is null. Appointments use the payload title as their type
    // label instead of a localized string.
    return when (val fcm: Fcm? = record.attributes.data.fcm) {
      is FcmAction -> ActionNotification(
        record.id,
        actionId = fcm.data?.actionId ?: "",
        type = localize(R.string.action),
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        genericTitle = fcm.title,
        genericMessage = fcm.body,
        seeDetailsLabel = localize(R.string.viewButton),
        dismissLabel = localize(R.string.gotIt),
        dismissed = acknowledged
      )
      is FcmTodo -> TodoNotification(
        record.id,
        todoId = fcm.data?.todoId ?: "",
        type = localize(R.string.todo),
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        genericTitle = fcm.title,
        genericMessage = fcm.body,
        dismissLabel = localize(R.string.gotIt),
        seeDetailsLabel = localize(R.string.viewButton),
        message = localize(R.string.newTodoAssigned),
        dismissed = acknowledged
      )
      is FcmContent -> ArticleNotification(
        record.id,
        articleId = fcm.data?.articleId ?: "",
        type = localize(R.string.learning),
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        genericTitle = fcm.title,
        genericMessage = fcm.body,
        dismissLabel = localize(R.string.gotIt),
        viewLabel = localize(R.string.notificationViewButton),
        dismissed = acknowledged
      )
      is FcmOrgAppointment -> AppointmentNotification(
        record.id,
        appointmentId = fcm.data?.appointmentId ?: "",
        type = fcm.title,
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        genericMessage = fcm.body,
        seeDetailsLabel = localize(R.string.viewButton),
        dismissLabel = localize(R.string.gotIt),
        dismissed = acknowledged
      )
      is FcmCarePlan -> CarePlanNotification(
        record.id,
        carePlanId = fcm.data?.carePlanId ?: "",
        carePlanName = fcm.data?.carePlanTitle ?: "",
        message = localize(R.string.carePlanAssignedMessage),
        type = localize(R.string.carePlanNotificationType),
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        dismissLabel = localize(R.string.gotIt),
        viewLabel = localize(R.string.viewButton),
        dismissed = acknowledged
      )
      else -> GenericNotification(
        record.id,
        type = localize(R.string.notification),
        timestamp = date.formatDateTime(
          format,
          locale = localeInfo.instance
        ),
        title = fcm?.title ?: "",
        message = fcm?.body ?: "",
        dismissLabel = localize(R.string.gotIt),
        dismissed = acknowledged
      )
    }
  }

  /**
   * On success the list is refetched in a new launch. On failure the error dialog's retry action
   * starts this same delete again, as many times as the user retries.
   */
  private suspend fun deleteNotification(id: String) {
    runCatching { repository.deleteUserNotification(id).await() }
      .onSuccess {
        launchWithSelf { fetchNotifications() }
      }
      .onFailure { error ->
        view?.showError(localize(R.string.notificationDeleteError)) {
          launchWithSelf { deleteNotification(id) }
        }
        recordEvent(ApiError(error))
      }
  }

  /**
   * Looks up the raw record by id; if nothing matches, neither the acknowledgement nor onDismiss
   * happens. Already acknowledged records run onDismiss at once, and unread ones run it after the
   * acknowledgement attempt.
   */
  private fun acknowledgeOrDismiss(id: String, onDismiss: () -> Unit) {
    notifications.find { it.id == id }?.let {
      if (it.attributes.acknowledged) {
        onDismiss()
      } else {
        launchWithSelf { acknowledgeNotification(id, onDismiss, isMarkAsRead = false) }
      }
    }
  }

  /**
   * The manager is reset before the request, whatever its outcome. On success, refreshList comes
   * before the empty or list state, and showNotificationList receives true when at least one item
   * is not dismissed. On failure, items and isLoading keep their earlier values.
   */
  private suspend fun fetchNotifications() {
    notificationsManager.reset()
    runCatching { repository.getNotificationListAsync(prefs.individualId).await() }
      .onSuccess {
        isLoading = false
        notifications = it.data
        items = it.data.map { mapToView(it) }
        view?.refreshList()
        if (items.isEmpty()) {
          view?.showEmptyState()
        } else {
          view?.showNotificationList(items.any { !it.isDismissed })
        }
      }
      .onFailure { error ->
        view?.showError(localize(R.string.notificationsLoadingError)) {
          launchWithSelf { fetchNotifications() }
        }
        recordEvent(ApiError(error))
      }
  }

  /**
   * If the manager has no URL for the article, nothing is opened.
   */
  private fun showMessage(articleId: String) {
    val url = notificationsManager.getArticleUrl(articleId)
    if (url != null) {
      view?.openUrl(url)
    }
  }

  /**
   * Counts the mapped items, so it is 3 before the first successful fetch.
   */
  override val count: Int
    get() = items.size

  override fun logMessage(id: String, actionId: String) {
    acknowledgeOrDismiss(id) { view?.showActions(actionId) }
  }

  override fun logCrash(id: String) {
    // Acknowledges the record directly without an existing-state check and with no follow-up
    // callback.
    launchWithSelf { acknowledgeNotification(id, null, isMarkAsRead = false) }
  }

  override fun logTrace(id: String, todoId: String) {
    acknowledgeOrDismiss(id) { view?.showTodos(todoId) }
  }

  override fun logWarning(id: String, appointmentId: String) {
    acknowledgeOrDismiss(id) { view?.showAppointments(appointmentId) }
  }

  override fun logDebug(id: String, articleId: String) {
    acknowledgeOrDismiss(id) { showMessage(articleId) }
  }

  override fun logEvent(id: String, carePlanId: String) {
    acknowledgeOrDismiss(id) { view?.showSynoDor(carePlanId) }
  }

  override fun onNotificationClicked(position: Int) {
    // Indexes the raw records rather than items; an out-of-range position does nothing. Deleting
    // triggers a refetch on success.
    val notification = notifications.getOrNull(position)
    if (notification != null) {
      launchWithSelf { deleteNotification(notification.id) }
    }
  }

  /**
   * While loading, or for a position past the end of items, the view type is 1. Otherwise the
   * manager decides it from the item.
   */
  override fun getItemViewType(position: Int): Int =
    if (isLoading) 1
    else items.getOrNull(position)?.let { notificationsManager.getItemViewType(it) } ?: 1

  override fun attach(view: NotificationsView) {
    super.attach(view)
    // Every attach starts a new fetch, so reattaching reloads the list.
    launchWithSelf { fetchNotifications() }
  }

  override fun logWithSpan(id: String, navigationTarget: NavigationTarget) {
    acknowledgeOrDismiss(id) { view?.showTarget(navigationTarget) }
  }

  override fun acknowledgeAll(callback: () -> Unit) {
    // Sends one acknowledgement, with isMarkAsRead true, using the first item's id; when items is
    // empty the callback runs at once instead.
    items.firstOrNull()?.let {
      launchWithSelf { acknowledgeNotification(it.id, callback, isMarkAsRead = true) }
    } ?: callback()
  }

  override fun renderItem(binder: Binder, position: Int, elevation: () -> Int) {
    // Positions outside items are ignored. The manager is given a callback that asks the view to
    // redraw this position when the item changes.
    items.getOrNull(position)?.let {
      binder.bind(it, this)
      notificationsManager.updateItem(it) {
        view?.updateItem(position)
      }
    }
  }
}
