/*
 * Loads the records behind notification list items on demand and fills each item with either
 * specific or generic content. updateItem serves a record from one of four per-kind caches when
 * present; otherwise it stores the item and its callback in pendingItems and launches a fetch on
 * the given dispatcher. When a fetch ends, whether it succeeds or fails, the result is cached
 * (null on failure) and the waiting item is bound and its callback run. getItemViewType reads the
 * same caches, so an item moves from its placeholder view type to its loaded one once its record
 * is cached. reset clears the pending state, and can also clear the caches.
 */
package app.notifications

import androidx.annotation.StringRes
import app.data.DataManager
import app.logging.Notification2
import app.logging.Notification2.ActionNotification
import app.logging.Notification2.AppointmentNotification
import app.logging.Notification2.ArticleNotification
import app.logging.Notification2.CarePlanNotification
import app.logging.Notification2.GenericNotification
import app.logging.Notification2.TodoNotification
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionCategorySummary
import com.melmenex.myhealth.models.caredb.Article
import com.melmenex.myhealth.models.caredb.OrgAppointment
import com.melmenex.myhealth.models.caredb.TodoEntry
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import java.net.URLEncoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NotificationsManager(
    dataManager: DataManager,
    private val localeInfo: LocaleInfo,
    private val i18n: Localizer,
    private val tardis: Clock,
    private val dispatcher: CoroutineDispatcher
) : CoroutineScope {

  private val apiService = dataManager.sessionStore.careDbApi
  private val userSession = dataManager.nutritionService
  private val errorHandler = dataManager.analytics

  /**
   * Per notification id there are three states: no key means never requested, an ItemInfo means a
   * fetch is in flight and waiting to bind, and null means already bound, so later updateItem
   * calls are ignored.
   */
  private val pendingItems = HashMap<String, ItemInfo?>()
  /**
   * These caches are keyed by record id, not notification id. A null value records a failed fetch;
   * it still counts as loaded through containsKey, so it is not fetched again and the item shows
   * generic content.
   */
  private val actions = HashMap<String, Action?>()
  private val appointments = HashMap<String, OrgAppointment?>()
  private val articles = HashMap<String, Article?>()
  private val todoEntries = HashMap<String, TodoEntry?>()

  override val coroutineContext: CoroutineContext
    get() = dispatcher

  /**
   * Clearing pendingItems lets every item be bound again on its next updateItem. Only clearAll
   * drops the cached records, which forces refetches.
   */
  fun reset(clearAll: Boolean = false) {
    pendingItems.clear()
    if (clearAll) {
      actions.clear()
      appointments.clear()
      articles.clear()
      todoEntries.clear()
    }
  }

  /**
   * Binds synchronously from the cache when possible, otherwise binds later from the fetch
   * coroutine. The callback runs once per bind, and a call made after the item is already bound
   * runs nothing.
   */
  fun updateItem(item: Notification2, callback: () -> Unit) {
    // Check whether item data has to be fetched
    when (item) {
      is Notification2.ActionNotification -> {
        // A null entry means this notification was already bound, so the call returns without
        // invoking the callback.
        if (pendingItems.containsKey(item.id) && pendingItems[item.id] == null)
          return

        // A cache hit, including a cached null from a failed fetch, binds immediately, marks the
        // item bound and runs the callback at once.
        if (actions.containsKey(item.getActionId())) {
          pendingItems[item.id] = null
          bindAction(item, actions[item.getActionId()])
          callback()
          return
        }

        // An existing entry here can only be an ItemInfo, which means a fetch is already running
        // for this notification.
        val shouldFetch = pendingItems.containsKey(item.id)

        // The stored ItemInfo is overwritten even when a fetch is running. For example, a first
        // call stores callback A and launches a fetch; a second call before it returns replaces A
        // with B and launches nothing. Only B runs when the fetch ends.
        pendingItems[item.id] = ItemInfo(item, callback)

        if (!shouldFetch) {
          // The fetch carries the notification id, so its result finds this pending entry.
          launch {
            fetchAction(item.getActionId(), item.id)
          }
        }
      }

      is Notification2.AppointmentNotification -> {
        if (pendingItems.containsKey(item.id) && pendingItems[item.id] == null)
          return

        if (appointments.containsKey(item.getAppointmentId())) {
          pendingItems[item.id] = null
          bindAppointment(item, appointments[item.getAppointmentId()])
          callback()
          return
        }

        val shouldFetch = pendingItems.containsKey(item.id)

        pendingItems[item.id] = ItemInfo(item, callback)

        if (!shouldFetch) {
          launch {
            fetchAppointment(item.getAppointmentId(), item.id)
          }
        }
      }

      is Notification2.ArticleNotification -> {
        if (pendingItems.containsKey(item.id) && pendingItems[item.id] == null)
          return

        if (articles.containsKey(item.getArticleId())) {
          pendingItems[item.id] = null
          bindArticle(item, articles[item.getArticleId()])
          callback()
          return
        }

        val shouldFetch = pendingItems.containsKey(item.id)

        pendingItems[item.id] = ItemInfo(item, callback)

        if (!shouldFetch) {
          launch {
            fetchArticle(item.getArticleId(), item.id)
          }
        }
      }

      is Notification2.GenericNotification, is Notification2.CarePlanNotification -> {
        // Nothing to bind
      }

      is Notification2.TodoNotification -> {
        if (pendingItems.containsKey(item.id) && pendingItems[item.id] == null)
          return

        if (todoEntries.containsKey(item.getTodoId())) {
          pendingItems[item.id] = null
          bindTodoEntry(item, todoEntries[item.getTodoId()])
          callback()
          return
        }

        val shouldFetch = pendingItems.containsKey(item.id)

        pendingItems[item.id] = ItemInfo(item, callback)

        if (!shouldFetch) {
          launch {
            fetchTodoEntry(item.getTodoId(), item.id)
          }
        }
      }
    }
  }

  /**
   * Returns null when the article is not cached or was cached as null after a failed fetch. PDF
   * content is wrapped in an embedded online viewer URL; any other type returns contentUrl
   * unchanged.
   */
  fun getArticleUrl(articleId: String): String? {
    return articles[articleId]?.let {
      if (it.contentType == "application/pdf") {  // Use PDF viewer with online version of the article
        // URLEncoder does form encoding, so the whole content URL, including its slashes and
        // query, becomes a single query parameter value.
        val articleUrl = URLEncoder.encode(it.contentUrl, "utf-8")
        "https://docs.google.com/viewer?embedded=true&url=$articleUrl"
      } else {
        it.contentUrl
      }
    }
  }

  /**
   * Generic items use 2 and care plan items use 9; the other kinds pick from a pair depending on
   * isDataLoaded. For example, an article that is not yet cached gives 7, and after its fetch
   * ends, even with a failure, it gives 8.
   */
  fun getItemViewType(item: Notification2): Int =
      when (item) {
        is Notification2.ActionNotification -> actionViewType(item)
        is Notification2.AppointmentNotification -> appointmentViewType(item)
        is Notification2.ArticleNotification -> articleViewType(item)
        is Notification2.CarePlanNotification -> 9
        is Notification2.GenericNotification -> 2
        is Notification2.TodoNotification -> todoViewType(item)
      }

  /**
   * Both branches set all three visibility flags, so an item switches fully between the generic
   * and the specific layout.
   */
  private fun bindAction(actionNotification: ActionNotification, action: Action?) {
    if (action == null) {
      actionNotification.setCategoryVisible(false)
      actionNotification.setSpecificsVisible(false)
      actionNotification.setGenericsVisible(true)
    } else {
      actionNotification.setActionText(action.description)
      // The icon is null when the action has no categories.
      actionNotification.setCategoryIcon(action.categories.categoryIcon())
      actionNotification.setMessage(localize(R.string.actionAssignedByProvider))

      actionNotification.setCategoryVisible(true)
      actionNotification.setSpecificsVisible(true)
      actionNotification.setGenericsVisible(false)
    }
  }

  private fun bindAppointment(appointmentNotification: AppointmentNotification, appointment: OrgAppointment?) {
    if (appointment == null) {
      appointmentNotification.setSpecificsVisible(false)
      appointmentNotification.setGenericsVisible(true)
    } else {
      appointmentNotification.setSpecificsVisible(true)
      appointmentNotification.setGenericsVisible(false)

      val provider = appointment.practitioner.displayName
      // The server start time is converted to local time using the clock, then formatted
      // separately as a medium date and as a time in the user's locale.
      val dateTime = parseServerDateTimeToLocal(appointment.startTime, tardis)
      val date = dateTime.formatDateTime(DateFormat.DateMedium, localeInfo.instance)
      val time = dateTime.formatDateTime(DateFormat.Time, localeInfo.instance)

      appointmentNotification.setMessage(localize(R.string.appointmentNotificationDescription, mapOf("provider" to provider, "date" to date, "time" to time)))
      // The bold parts are the same strings substituted into the message, so they can be picked
      // out within it.
      appointmentNotification.setBoldMessageParts(listOf(provider, date, time))
    }
  }

  private fun bindArticle(articleNotification: ArticleNotification, article: Article?) {
    if (article == null) {
      with(articleNotification) {
        // The fallback text comes from the notification itself, because no article data is
        // available.
        setTitle(getGenericTitle())
        setDescription(getGenericMessage())
        setThumbnailVisible(false)
        setSpecificsVisible(false)
        setGenericsVisible(true)
      }
    } else {
      with(articleNotification) {
        setSpecificsVisible(true)
        setGenericsVisible(false)
        setImage(article.photo)
        // The thumbnail is shown only when the photo string is non-empty.
        setThumbnailVisible(article.photo.isNotEmpty())
        setTitle(article.title)
        setDescription(article.description)
        // An article counts as viewed only when individualViews is non-null and above zero. The
        // label is set only in that case and is not cleared otherwise.
        setViewed(article.individualViews != null && article.individualViews > 0)
        if (isViewed()) {
          setViewLabel(localize(R.string.notificationViewedButton))
        }
      }
    }
  }

  private fun bindTodoEntry(todoNotification: TodoNotification, todoEntry: TodoEntry?) {
    if (todoEntry == null) {
      todoNotification.setSpecificsVisible(false)
      todoNotification.setGenericsVisible(true)
    } else {
      todoNotification.setSpecificsVisible(true)
      todoNotification.setGenericsVisible(false)

      todoNotification.setTodoText(todoEntry.text)
    }
  }

  /**
   * A failure still calls onActionFetched with null, so the waiting item is bound to generic
   * content and the cache marks the action as loaded before the error is recorded.
   */
  private suspend fun fetchAction(actionId: String, pendingItemId: String) {
    runCatching {
      apiService.getActionAsync(actionId).await()
    }.map {
      onActionFetched(pendingItemId, actionId, it.data.attributes)
    }.onFailure {
      onActionFetched(pendingItemId, actionId, null)
      errorHandler.recordApiError(it)
    }
  }

  /**
   * Follows the same success and failure handling as fetchAction.
   */
  private suspend fun fetchAppointment(appointmentId: String, pendingItemId: String) {
    runCatching {
      apiService.getOrgAppointment(id = appointmentId).await()
    }.map {
      onAppointmentFetched(pendingItemId, appointmentId, it.data.attributes)
    }.onFailure {
      onAppointmentFetched(pendingItemId, appointmentId, null)
      errorHandler.recordApiError(it)
    }
  }

  /**
   * The article request also carries the session's individualId; success and failure are handled
   * as in fetchAction.
   */
  private suspend fun fetchArticle(articleId: String, pendingItemId: String) {
    runCatching {
      apiService.getArticleAsync(articleId, userSession.individualId).await()
    }.map {
      onArticleFetched(pendingItemId, articleId, it.data.attributes)
    }.onFailure {
      onArticleFetched(pendingItemId, articleId, null)
      errorHandler.recordApiError(it)
    }
  }

  /**
   * Follows the same success and failure handling as fetchAction.
   */
  private suspend fun fetchTodoEntry(todoEntryId: String, pendingItemId: String) {
    runCatching {
      apiService.getTodoEntry(todoEntryId).await()
    }.map {
      onTodoEntryFetched(pendingItemId, todoEntryId, it.data.attributes)
    }.onFailure {
      onTodoEntryFetched(pendingItemId, todoEntryId, null)
      errorHandler.recordApiError(it)
    }
  }

  /**
   * Only the first category decides the icon, and unknown names fall back to the general icon. For
   * example, [sleep, stress] gives the sleep icon and [yoga] gives the general icon.
   */
  private fun List<ActionCategorySummary>.categoryIcon(): Int? =
      if (isEmpty()) null
      else when (get(0).name) {
        "activity" -> R.drawable.ic_thumb_activity
        "stress" -> R.drawable.ic_thumb_stress
        "nutrition" -> R.drawable.ic_thumb_nutrition
        "general" -> R.drawable.ic_thumb_general
        "sleep" -> R.drawable.ic_thumb_sleep
        else -> R.drawable.ic_thumb_general
      }

  // Each kind has one view type for the loaded state and one for the placeholder
  private fun actionViewType(item: Notification2) =
      if (item.isDataLoaded()) 4 else 3

  private fun appointmentViewType(item: Notification2) =
      if (item.isDataLoaded()) 6 else 5

  private fun articleViewType(item: Notification2) =
      if (item.isDataLoaded()) 8 else 7

  private fun todoViewType(item: Notification2) =
      if (item.isDataLoaded()) 11 else 10

  /**
   * The record is cached first so that isDataLoaded turns true. Binding is skipped when reset
   * removed the entry or the item is already bound (null). The type check also smart-casts
   * item.item for bindAction.
   */
  private fun onActionFetched(pendingItemId: String, actionId: String, action: Action?) {
    actions[actionId] = action
    pendingItems[pendingItemId]?.let { item ->
      if (item.item is Notification2.ActionNotification) {
        pendingItems[pendingItemId] = null
        bindAction(item.item, action)
        item.callback()
      }
    }
  }

  /**
   * Works like onActionFetched, for appointments.
   */
  private fun onAppointmentFetched(pendingItemId: String, appointmentId: String, appointment: OrgAppointment?) {
    appointments[appointmentId] = appointment
    pendingItems[pendingItemId]?.let { item ->
      if (item.item is Notification2.AppointmentNotification) {
        pendingItems[pendingItemId] = null
        bindAppointment(item.item, appointment)
        item.callback()
      }
    }
  }

  /**
   * Works like onActionFetched, for articles.
   */
  private fun onArticleFetched(pendingItemId: String, articleId: String, article: Article?) {
    articles[articleId] = article
    pendingItems[pendingItemId]?.let { item ->
      if (item.item is Notification2.ArticleNotification) {
        pendingItems[pendingItemId] = null
        bindArticle(item.item, article)
        item.callback()
      }
    }
  }

  private fun onTodoEntryFetched(pendingItemId: String, todoEntryId: String, todoEntry: TodoEntry?) {
    todoEntries[todoEntryId] = todoEntry
    pendingItems[pendingItemId]?.let { item ->
      if (item.item is Notification2.TodoNotification) {
        pendingItems[pendingItemId] = null
        bindTodoEntry(item.item, todoEntry)
        item.callback()
      }
    }
  }

  /**
   * Checks for the key only, so a cached null from a failed fetch counts as loaded. Generic and
   * care plan notifications have nothing to load.
   */
  private fun Notification2.isDataLoaded(): Boolean =
      when (this) {
        is ActionNotification -> actions.containsKey(getActionId())
        is AppointmentNotification -> appointments.containsKey(getAppointmentId())
        is ArticleNotification -> articles.containsKey(getArticleId())
        is CarePlanNotification -> true
        is GenericNotification -> true
        is TodoNotification -> todoEntries.containsKey(getTodoId())
      }

  /**
   * replacements fills named placeholders such as provider, date and time, and is null when the
   * string has none.
   */
  private fun localize(@StringRes resId: Int, replacements: Map<String, String>? = null) =
      i18n.localize(resId, replacements)

  /**
   * Pairs a waiting notification with the callback to run after it is bound.
   */
  private data class ItemInfo(val item: Notification2, val callback: () -> Unit)
}
