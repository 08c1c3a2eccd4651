/*
 * Drives the home feed screen by turning the server's feed log records into display cards and
 * routing user actions on those cards. The presenter fetches records from the feed client,
 * converts each one through buildFeedItem and its per-type builders, drops Card.Unknown results,
 * appends a Card.End, and stores the list in items. The view's adapter reads that shared list
 * through count, getItemViewType and renderItem. Card handlers record an analytics event, then
 * either navigate through the view or call an API such as hide, acknowledge, respond, add reading
 * or retake. Most successful API calls launch fetchLogs again, which rebuilds items. attach must
 * run first because it draws the header and starts the initial fetch; until that fetch ends,
 * loading keeps every row on view type 0.
 */
package home

import app.api.CareDbApi
import app.api.CourierApi
import app.api.OverlordApi
import app.api.ShowboatApi
import app.api.toErrorResponse
import app.data.DataManager
import app.homefeed.Card
import app.homefeed.HomeFeedItemMedicationsItem
import app.homefeed.HomeFeedItemShortcutsItem
import app.homefeed.ItemBinder
import app.homefeed.NotificationItem
import app.homefeed.SummaryItem
import app.logging.Notification2
import app.medication3.MedicationItem
import app.medications.findHomeFeedTakenOn
import app.more.icon
import app.more.title
import app.more.tabColor
import app.notifications.NotificationsManager
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.prefs.PrefKey
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ItemDelete
import com.melmenex.myhealth.models.analytics.ItemTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Profile
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.courier.AckRequest
import com.melmenex.myhealth.models.courier.FcmAction
import com.melmenex.myhealth.models.courier.FcmCarePlan
import com.melmenex.myhealth.models.courier.FcmContent
import com.melmenex.myhealth.models.courier.FcmOrgAppointment
import com.melmenex.myhealth.models.courier.FcmTodo
import com.melmenex.myhealth.models.courier.NotificationData
import com.melmenex.myhealth.models.courier.NotificationDataAction
import com.melmenex.myhealth.models.courier.NotificationDataCarePlan
import com.melmenex.myhealth.models.courier.NotificationDataContent
import com.melmenex.myhealth.models.courier.NotificationDataInterview
import com.melmenex.myhealth.models.courier.NotificationDataOrgAppointment
import com.melmenex.myhealth.models.courier.NotificationDataTodo
import com.melmenex.myhealth.models.overlord.Interview
import com.melmenex.myhealth.models.overlord.InterviewRetakeRequest
import com.melmenex.myhealth.models.showboat.AddChartReadingEntry
import com.melmenex.myhealth.models.showboat.BannerSurvey
import com.melmenex.myhealth.models.showboat.BannerUpgrade
import com.melmenex.myhealth.models.showboat.Debugger
import com.melmenex.myhealth.models.showboat.HomeFeedLog
import com.melmenex.myhealth.models.showboat.HomeFeedLogBanner
import com.melmenex.myhealth.models.showboat.HomeFeedLogDevicePrompt
import com.melmenex.myhealth.models.showboat.HomeFeedLogInterview
import com.melmenex.myhealth.models.showboat.HomeFeedLogMedicationScheduler
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotification
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotificationSummaryContent
import com.melmenex.myhealth.models.showboat.HomeFeedLogNotificationSummaryGeneric
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequest
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestMedicationScheduler
import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestTodo
import com.melmenex.myhealth.models.showboat.HomeFeedLogShortcuts
import com.melmenex.myhealth.models.showboat.HomeFeedLogSummary
import com.melmenex.myhealth.models.showboat.HomeFeedLogTimeseries
import com.melmenex.myhealth.models.showboat.HomeFeedLogTodo
import com.melmenex.myhealth.models.showboat.HomeFeedLogMiviRa
import com.melmenex.myhealth.models.showboat.HomeFeedLogMiviRaPrompt
import com.melmenex.myhealth.models.showboat.PinnableFeatures
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatPercent
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import navigation.Navigator.NavigationTarget
import org.threeten.bp.LocalTime
import kotlin.math.roundToInt

/**
 * Home feed presenter. Every "today" and "now" value, and every zone-aware parse, goes through the
 * injected Clock (tardis), so feed labels follow that clock rather than the system time. The four
 * API clients are read from dataManager.sessionStore once, at construction.
 */
class HomePresenterImpl(
      private val features: FeatureChecker,
      private val localeInfo: LocaleInfo,
      private val notificationsManager: NotificationsManager,
      private val tardis: Clock,
      dataManager: DataManager, private val i18n: Localizer,
      dispatcher: CoroutineDispatcher
) :
      BasePresenter<HomeView>(dataManager, i18n, dispatcher, Page.Home),
      HomePresenter {


      /*
         * API Access
         */

      private val profileApi: CareDbApi = dataManager.sessionStore.careDbApi
      /**
       * Used only by acknowledgeNotification.
       */
      private val notificationApi: CourierApi = dataManager.sessionStore.courierApi
      /**
       * Used only by retakeSurvey to restart an interview.
       */
      private val interviewApi: OverlordApi = dataManager.sessionStore.overlordApi
      /**
       * Feed client used to list, hide and respond to logs and to add chart readings. Every
       * successful call except the listing is followed by a fresh fetchLogs.
       */
      private val homeFeedApi: ShowboatApi = dataManager.sessionStore.showboatApi


      /*
         * Constants
         */


      private val iconsByName = mapOf(
            "activeClock" to R.drawable.ic_ico_active_minutes,
            "bmi" to R.drawable.ic_ico_bmi,
            "bodyFat" to R.drawable.ic_ico_body_fat_pct,
            "bp" to R.drawable.ic_ico_blood_pressure,
            "breath" to R.drawable.ic_ico_peek_flow,
            "distance" to R.drawable.ic_ico_distance,
            "drop" to R.drawable.ic_ico_blood_sugar,
            "feelingAwful" to R.drawable.feeling_awful_feed,
            "feelingGood" to R.drawable.feeling_good_feed,
            "feelingGreat" to R.drawable.feeling_great_feed,
            "feelingOkay" to R.drawable.feeling_okay_feed,
            "feelingPoor" to R.drawable.feeling_poor_feed,
            "flame" to R.drawable.ic_ico_active_energy,
            "flower" to R.drawable.ic_ico_mindfulness,
            "germ" to R.drawable.ic_ico_flu,
            "glass" to R.drawable.ic_ico_water,
            "grass" to R.drawable.ic_ico_grass,
            "height" to R.drawable.ic_ico_height,
            "leanBody" to R.drawable.ic_ico_lean_body_mass,
            "lungs" to R.drawable.ic_ico_vo_2,
            "moon" to R.drawable.ic_ico_sleep,
            "oxygen" to R.drawable.ic_ico_o2_levels,
            "pinwheel" to R.drawable.ic_ico_air_q,
            "pollen" to R.drawable.ic_ico_pollen_1,
            "pulse" to R.drawable.ic_ico_heart_rate,
            "ragweed" to R.drawable.ic_ico_ragweed,
            "scale" to R.drawable.ic_ico_weight,
            "shoe" to R.drawable.ic_ico_steps,
            "smile" to R.drawable.ic_ico_feeling,
            "thermometer" to R.drawable.ic_ico_body_temp,
            "waist" to R.drawable.ic_ico_waist_circumference
      )


      /*
         * Model State
         */

      // Placeholder cards shown while the feed is loading
      private var items = listOf<Card>(
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "),
            Card.Chart(title = "          "))
      /**
       * While true, getItemViewType returns 0 for every position, so the placeholder cards render
       * with the default type. Both outcomes of fetchLogs set it to false, and this file never
       * sets it back to true.
       */
      private var loading = true


      /*
         * Core Logic
         */


      private fun buildInterviewItem(logId: String, interview: HomeFeedLogInterview): Card {
            // The card's name is the profile display name. Only when that is empty does it fall
            // back to the entry time, formatted as a medium date-time in the user's locale. An
            // unparsable time gives an empty name.
            var sentAt = interview.entryData.profileDisplayName
            if (sentAt.isEmpty()) {
                  sentAt = parseDateTimeInZoneOrNull(interview.entryTime, tardis)
                        ?.let { date -> formatDateTime(date, DateFormat.DatetimeMedium, localeInfo.instance) }
                        ?: ""
            }
            // The labels are always localized strings. Only the ids, the blocking flag and the
            // entry type come from the log.
            return Card.Interview(
                  activeQuestionId = interview.entryData.activeQuestionId,
                  blocking = interview.entryData.blocking,
                  dismissLabel = localize(R.string.homeFeedInterviewDismissButton),
                  id = logId,
                  interviewId = interview.entryData.interviewId,
                  message = localize(R.string.homeFeedInterviewMessage),
                  name = sentAt,
                  submitLabel = localize(R.string.homeFeedInterviewSubmitButton),
                  title = localize(R.string.homeFeedInterviewTitle),
                  type = interview.entryType)
      }


      /**
       * Builds one row per scheduler for today's doses. A scheduler whose recurrence time can't be
       * parsed yields null and is removed by filterNotNull. If every recurrence fails, the card is
       * still built, with an empty row list, rather than becoming Unknown.
       */
      private fun buildMedicationSchedulerItem(logId: String, scheduler: HomeFeedLogMedicationScheduler): Card {
            if (scheduler.entryData.schedulers.isEmpty()) {
                  // An empty scheduler list makes the card Unknown, and fetchLogs removes Unknown
                  // cards from the feed.
                  return Card.Unknown()
            }


            // L is the locale used for every time label in this card.
            val L = localeInfo.instance


            // The bottom border is hidden only on the row at the last index of the unfiltered
            // list.
            val lastIndex = scheduler.entryData.schedulers.size - 1
            val schedulers = scheduler.entryData.schedulers.mapIndexed { index, item ->
                  val today = tardis.today()
                  // The scheduled dose time. The row exists only if this parses.
                  val recurrence = parseDateTimeInZoneOrNull(item.recurrence, tardis)


                  recurrence?.let { datetime ->
                        val takenRecord = findHomeFeedTakenOn(item, today, tardis)
                        val taken: String?
                        val skipped: Boolean
                        val wasTaken: Boolean
                        // Only the exact status strings "TAKEN" and "SKIPPED" count. Any other
                        // status is treated the same as having no record.
                        when {
                              takenRecord == null -> {
                                    taken = null
                                    skipped = false
                                    wasTaken = false
                              }
                              takenRecord.status == "TAKEN" -> {
                                    // With a parsable takenAt, the label carries the local time,
                                    // for example "taken at 8:05". Otherwise it falls back to the
                                    // plain taken label.
                                    taken = parseDateTimeInZoneOrNull(takenRecord.takenAt, tardis)
                                          ?.let { localize(R.string.medicationTakenAt, mapOf("time" to formatDateTime(it, DateFormat.Time, L))) }
                                          ?: localize(R.string.medicationTaken)
                                    skipped = false
                                    wasTaken = true
                              }
                              takenRecord.status == "SKIPPED" -> {
                                    taken = null
                                    skipped = true
                                    wasTaken = false
                              }
                              else -> {
                                    taken = null
                                    skipped = false
                                    wasTaken = false
                              }
                        }
                        // Skipped shows the skipped label. A taken dose, or one whose time is now
                        // or later, shows no label. An untaken past dose shows "not taken".
                        // Example: a dose at 08:00, checked at 10:00 with no record, gets the
                        // not-taken label. A dose at 20:00 checked at the same moment gets null.
                        val statusMessage = if (skipped) localize(R.string.medicationSkipped)
                              else if (wasTaken || !datetime.isBefore(tardis.now())) null
                              else localize(R.string.medicationNotTaken)


                        // Take/skip buttons show only while the dose is neither skipped nor taken.
                        // The not-taken flag follows whether a status message exists, so it is
                        // also true for skipped doses.
                        HomeFeedItemMedicationsItem(
                              fullName = "",
                              medication = MedicationItem.Scheduled(
                                    id = item.medicationStatement.id,
                                    image = item.medicationStatement.thumbnail ?: "",
                                    name = item.medicationStatement.displayName,
                                    notTakenLabel = statusMessage,
                                    schedulerId = item.schedulerId,
                                    showChevron = false,
                                    showNotTaken = statusMessage != null,
                                    showReminders = false,
                                    showTaken = wasTaken,
                                    takenLabel = taken,
                                    time = datetime.toLocalTime(),
                                    timeLabel = formatDateTime(datetime, DateFormat.Time, L)),
                              showBottomBorder = index != lastIndex,
                              showButtons = !skipped && !wasTaken,
                              skipLabel = localize(R.string.medicationDetailsSkipButton),
                              takeLabel = localize(R.string.medicationDetailsTakeButton))
                  }
            }.filterNotNull()


            val title = localize(R.string.homeFeedMedicationSchedulerTitle)
            return Card.MedicationScheduler(logId, schedulers, title, type = scheduler.entryType)
      }


      /**
       * Converts a courier notification log into a typed notification item according to the
       * payload subtype. The inner item's id is the log's entryId, while the card's id is the
       * record id. dismissNotification and logCrash match on the inner id.
       */
      private fun buildNotificationItem(logId: String, notification: HomeFeedLogNotification): Card {
            // A null here makes every branch below show an empty timestamp.
            val sentAt = parseDateTimeInZoneOrNull(notification.entryTime, tardis)


            // A notification sent today shows only its time. Any other day, or an unparsable time,
            // gets a medium date. Example: sent at 09:30 today shows "9:30", while yesterday's
            // shows the date.
            val dateFormat = if (sentAt != null && tardis.today().isEqual(sentAt.toLocalDate())) DateFormat.Time else DateFormat.DateMedium
            // The acknowledged flag becomes the item's dismissed state. dismissNotification and
            // canDismissItem rely on that state.
            val ack = notification.entryData.acknowledged
            // Unmatched subtypes, including a null payload, fall through to the generic item with
            // empty title and message. A missing data block leaves the target id empty rather than
            // dropping the card. The appointment branch uses the payload title as its type label,
            // and the others use localized labels.
            val item: Notification2 = when (val fcm = notification.entryData.data.fcm) {
                  is FcmAction -> Notification2.ActionNotification(
                        id = notification.entryId,
                        actionId = fcm.data?.actionId ?: "",
                        type = localize(R.string.action),
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        genericTitle = fcm.title,
                        genericMessage = fcm.body,
                        seeDetailsLabel = localize(R.string.viewButton),
                        dismissLabel = localize(R.string.gotIt),
                        dismissed = ack)
                  is FcmContent -> Notification2.ArticleNotification(
                        id = notification.entryId,
                        articleId = fcm.data?.articleId ?: "",

                        type = localize(R.string.learning),
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        genericTitle = fcm.title,
                        genericMessage = fcm.body,
                        dismissLabel = localize(R.string.gotIt),
                        viewLabel = localize(R.string.notificationViewButton),
                        dismissed = ack)
                  is FcmCarePlan -> Notification2.CarePlanNotification(
                        id = notification.entryId,
                        carePlanId = fcm.data?.carePlanId ?: "",
                        carePlanName = fcm.data?.carePlanTitle ?: "",
                        message = localize(R.string.carePlanAssignedMessage),
                        dismissLabel = localize(R.string.gotIt),
                        type = localize(R.string.carePlanNotificationType),
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        viewLabel = localize(R.string.viewButton),
                        dismissed = ack)
                  is FcmOrgAppointment -> Notification2.AppointmentNotification(
                        id = notification.entryId,
                        appointmentId = fcm.data?.appointmentId ?: "",
                        type = fcm.title,
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        genericMessage = fcm.body,
                        seeDetailsLabel = localize(R.string.viewButton),
                        dismissLabel = localize(R.string.gotIt),
                        dismissed = ack)
                  is FcmTodo -> Notification2.TodoNotification(
                        id = notification.entryId,
                        todoId = fcm.data?.todoId ?: "",
                        type = localize(R.string.todo),
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        genericTitle = fcm.title,
                        genericMessage = fcm.body,
                        dismissLabel = localize(R.string.gotIt),
                        seeDetailsLabel = localize(R.string.viewButton),
                        message = localize(R.string.newTodoAssigned),
                        dismissed = ack)
                  else -> Notification2.GenericNotification(
                        id = notification.entryId,
                        type = localize(R.string.notification),
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        title = fcm?.title ?: "",
                        message = fcm?.body ?: "",
                        dismissLabel = localize(R.string.gotIt),
                        dismissed = ack)
            }
            // The card's type is the entry type. Analytics calls reuse it.
            return Card.Notification(logId, item, type = notification.entryType)
      }


      /**
       * Summarizes unread learning content as one card whose details button navigates to the
       * Learning target. The count comes straight from the log.
       */
      private fun buildNotificationSummaryContentItem(logId: String, content: HomeFeedLogNotificationSummaryContent): Card {
            // Unparsable times produce an empty timestamp below.
            val sentAt = parseDateTimeInZoneOrNull(content.entryTime, tardis)


            // Same rule as the notification card: time only if sent today, otherwise a medium
            // date.
            val dateFormat = if (sentAt != null && tardis.today().isEqual(sentAt.toLocalDate())) DateFormat.Time else DateFormat.DateMedium
            // Unlike the per-notification card, this item's id is the feed record id.
            val item = NotificationItem.Learning(




                  id = logId,
                  type = localize(R.string.notification),

                  count = content.entryData.count,
                  timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                        ?: "",
                  title = localize(R.string.learning),
                  message = localize(R.string.notificationArticleSummaryMessage),
                  dismissLabel = localize(R.string.gotIt),
                  seeDetailsLabel = localize(R.string.viewButton),
                  detailsTarget = NavigationTarget.Learning)




            // A summary card, so getItemViewType gives it the summary-notification type rather
            // than delegating to the notifications manager.
            return Card.SummaryNotification(logId, item, type = content.entryType)
      }


      /**
       * Generic counterpart of the content summary. Its details button targets the Notifications
       * screen.
       */
      private fun buildNotificationSummaryGenericItem(logId: String, generic: HomeFeedLogNotificationSummaryGeneric): Card {
            // A null result yields an empty timestamp.
            val sentAt = parseDateTimeInZoneOrNull(generic.entryTime, tardis)


            // Time-only for today, otherwise a medium date.
            val dateFormat = if (sentAt != null && tardis.today().isEqual(sentAt.toLocalDate())) DateFormat.Time else DateFormat.DateMedium


            // The title and type both use the same localized "notification" label.
            val item =
                  NotificationItem.Generic(




                        type = localize(R.string.notification),
                        count = generic.entryData.count,
                        timestamp = sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) }
                              ?: "",
                        title = localize(R.string.notification),
                        message = localize(R.string.notificationSummaryGenericMessage),
                        id = logId,
                        dismissLabel = localize(R.string.gotIt),
                        seeDetailsLabel = localize(R.string.viewButton),
                        detailsTarget = NavigationTarget.Notifications)




            // Shares the summary-notification view type with the learning summary.
            return Card.SummaryNotification(logId, item, type = generic.entryType)
      }


      /**
       * Each pinned feature string becomes a shortcut with its original index, and that index
       * picks the tab color. Pages that resolve to Page.Unknown are dropped. The rest are sorted
       * by title. Because the colors are assigned before filtering and sorting, a shortcut keeps
       * its color even when its position in the list changes.
       */
      private fun buildShortcutsItem(logId: String, shortcuts: HomeFeedLogShortcuts): Card {
            // Filtering after mapping means the index seen by toFeatureShortcut counts the unknown
            // entries too.
            val featureShortcuts = shortcuts.entryData.featureShortcuts.mapIndexed(::toFeatureShortcut).filter { item -> item.page != Page.Unknown }
            // No recognizable features gives Unknown, so the card is left out of the feed.
            return if (featureShortcuts.isEmpty()) Card.Unknown() else {
                  val shortcutItems = featureShortcuts.sortedBy { item -> item.title }
                  // The shortcut objects are mutable, so the last item in sorted order loses its
                  // divider in place.
                  shortcutItems.last().showBottomBorder = false


                  Card.Shortcuts(logId, shortcutItems, localize(R.string.homeFeedShortcutsTitle), type = shortcuts.entryType)
            }
      }


      /**
       * Weekly summary card that combines completed actions with nutrition averages and goals, all
       * formatted in the user's locale.
       */
      private fun buildSummaryItem(logId: String, summary: HomeFeedLogSummary): Card {
            // Locale used by every formatInt call and date label below.
            val L = localeInfo.instance
            // The elvis binds before ==, so a missing action block counts as zero completed. With
            // zero completed and no nutrition, the card is Unknown. If either date is missing, the
            // final else also gives Unknown.
            return if (summary.entryData.action?.completedCount ?: 0 == 0 && summary.entryData.nutrition == null) Card.Unknown()
            else if (summary.entryData.endDate != null && summary.entryData.startDate != null) {
                  // These stay empty when there is no action block, and the card is still built
                  // from nutrition alone.
                  var actionItems = listOf<SummaryItem>()
                  var actionsTitle = ""
                  val action = summary.entryData.action
                  if (action != null) {
                        actionsTitle = localize(R.string.homeFeedWeeklySummaryActions)
                        // Each action type maps to its own summary row, and unrecognized types are
                        // dropped. Achieved percentages are truncated by toInt, so 79.9 shows as
                        // 79%.
                        actionItems = action.actions.mapNotNull { item ->
                              when (item.type) {
                                    "achieve" -> SummaryItem.Achieve(item.description, item.id, localize(R.string.actionSummaryAchieveValueLabel), value = formatPercent(item.achievedPct.toInt()))
                                    "able" -> SummaryItem.Able(item.description, item.id, localize(R.string.actionSummaryAbleValueLabel), value = formatPercent(item.achievedPct.toInt()))
                                    "scale" -> SummaryItem.Scale(item.description, scaleCode(item.scaleMostFrequent), scaleOrdinal(item.scaleMostFrequent), item.id, localize(R.string.actionSummaryScaleValueLabel))
                                    "value" -> SummaryItem.Value(localize(R.string.actionSummaryValueAverageLabel), item.valueAvg.formatDecimal(), item.description, item.id, totalLabel = localize(R.string.actionSummaryValueTotalLabel), totalValue = item.valueTotal.formatDecimal())
                                    else -> null
                              }
                        }
                        // Removes the divider from the last row shown. An empty list is left
                        // unchanged.
                        actionItems.lastOrNull()?.showBottomBorder = false
                  }


                  // Every nutrition string is assigned exactly once on each branch below, which
                  // lets them stay val.
                  val nutrition = summary.entryData.nutrition
                  val nutritionHeader: String
                  val nutritionHeaderAverage: String
                  val nutritionGoal: String
                  val nutritionCalories: String
                  val nutritionCaloriesAverage: String
                  val nutritionCaloriesGoal: String
                  val nutritionTitleCarbs: String
                  val nutritionTitleFat: String
                  val nutritionTitleProtein: String
                  val nutritionCarbs: String
                  val nutritionFat: String
                  val nutritionProtein: String
                  val nutritionCarbsGoal: String
                  val nutritionFatGoal: String
                  val nutritionProteinGoal: String


                  // Each value is rounded with roundToInt, so halves round up. Example: an average
                  // of 52.5 g shows as 53.
                  if (nutrition != null) {
                        nutritionHeader = localize(R.string.homeFeedWeeklySummaryNutritionHeader)
                        nutritionHeaderAverage = localize(R.string.homeFeedWeeklySummaryNutritionHeaderAverage)
                        nutritionCalories = localize(R.string.homeFeedWeeklySummaryNutritionLabelCalories)
                        nutritionTitleCarbs = localize(R.string.homeFeedWeeklySummaryNutritionLabelCarbohydrates)
                        nutritionTitleFat = localize(R.string.homeFeedWeeklySummaryNutritionLabelFat)
                        nutritionTitleProtein = localize(R.string.homeFeedWeeklySummaryNutritionLabelProtein)
                        val quantityText = localize(R.string.nutritionUnitGrams)
                        val goalCalories = nutrition.goalCalories.roundToInt()
                        nutritionCaloriesAverage = formatInt(nutrition.avgCalories.roundToInt(), L)
                        // A calorie goal of zero or less leaves the goal column blank instead of
                        // showing 0.
                        nutritionCaloriesGoal = if (goalCalories > 0) formatInt(goalCalories, L) else ""
                        val avgFat = formatInt(nutrition.avgFat.roundToInt(), L, quantityText)
                        val avgFatPercentage = formatPercent(nutrition.avgFatPct.roundToInt())
                        val goalFat = nutrition.goalTotalFat.roundToInt()
                        val goalFatText = formatInt(goalFat, L, quantityText)
                        val goalFatPercentage = nutrition.goalTotalFatPct.roundToInt()
                        val goalFatPercentageText = formatPercent(goalFatPercentage)
                        val avgCarbs = formatInt(nutrition.avgCarb.roundToInt(), L, quantityText)
                        val avgCarbsPercentage = formatPercent(nutrition.avgCarbPct.roundToInt())
                        val goalCarbs = nutrition.goalTotalCarbohydrate.roundToInt()
                        val goalCarbsText = formatInt(goalCarbs, L, quantityText)
                        val goalCarbsPercentage = nutrition.goalTotalCarbohydratePct.roundToInt()
                        val goalCarbsPercentageText = formatPercent(goalCarbsPercentage)
                        val avgProtein = formatInt(nutrition.avgProtein.roundToInt(), L, quantityText)
                        val avgProteinPercentage = formatPercent(nutrition.avgProteinPct.roundToInt())
                        val goalProtein = nutrition.goalProtein.roundToInt()
                        val goalProteinText = formatInt(goalProtein, L, quantityText)
                        val goalProteinPercentage = nutrition.goalProteinPct.roundToInt()
                        val goalProteinPercentageText = formatPercent(goalProteinPercentage)
                        // A goal counts as set once its rounded value is above zero. A raw goal of
                        // 0.4 rounds to 0 and therefore counts as unset.
                        val percentGoalVisible = goalFatPercentage > 0 || goalCarbsPercentage > 0 || goalProteinPercentage > 0
                        val gramGoalVisible = goalFat > 0 || goalCarbs > 0 || goalProtein > 0


                        // The goal header is hidden only when there is no calorie goal and no gram
                        // or percentage macro goal.
                        nutritionGoal = if (goalCalories <= 0 && !percentGoalVisible && !gramGoalVisible) "" else localize(R.string.homeFeedWeeklySummaryNutritionHeaderGoal)


                        // The macro layout has three cases. With no macro goals, averages show
                        // grams first and no goal text. With gram goals only, averages show grams
                        // first and the goals are grams. If any percentage goal is set, averages
                        // show percentages first and the goals are percentages, even when gram
                        // goals exist too.
                        if (!percentGoalVisible && !gramGoalVisible) {
                              // Example: an average of 120 g that is 45% of intake shows grams
                              // first, with the percentage in parentheses.
                              nutritionCarbs = "$avgCarbs ($avgCarbsPercentage)"
                              nutritionFat = "$avgFat ($avgFatPercentage)"
                              nutritionProtein = "$avgProtein ($avgProteinPercentage)"
                              nutritionProteinGoal = ""
                              nutritionFatGoal = ""
                              nutritionCarbsGoal = ""
                        } else if (!percentGoalVisible && gramGoalVisible) {
                              // Gram goals only: grams first
                              nutritionFat = "$avgFat ($avgFatPercentage)"
                              // A gram goal of zero still prints through formatInt here, because
                              // the branch is chosen across all three macros.
                              nutritionCarbs = "$avgCarbs ($avgCarbsPercentage)"
                              nutritionProtein = "$avgProtein ($avgProteinPercentage)"
                              nutritionFatGoal = goalFatText
                              nutritionCarbsGoal = goalCarbsText
                              nutritionProteinGoal = goalProteinText
                        } else {
                              // Percentage goals: percentages first
                              nutritionFat = "$avgFatPercentage ($avgFat)"
                              // In this branch the gram goal text computed above is not shown.
                              nutritionCarbs = "$avgCarbsPercentage ($avgCarbs)"
                              nutritionProtein = "$avgProteinPercentage ($avgProtein)"
                              nutritionFatGoal = goalFatPercentageText
                              nutritionCarbsGoal = goalCarbsPercentageText
                              nutritionProteinGoal = goalProteinPercentageText
                        }
                  } else {
                        // No nutrition block: every label is empty. The nutrition-present flag
                        // passed to the card is false.
                        nutritionHeader = ""
                        nutritionHeaderAverage = ""
                        nutritionGoal = ""
                        nutritionCalories = ""
                        nutritionCaloriesAverage = ""
                        nutritionCaloriesGoal = ""
                        nutritionTitleCarbs = ""
                        nutritionTitleFat = ""
                        nutritionTitleProtein = ""
                        nutritionCarbs = ""
                        nutritionFat = ""
                        nutritionProtein = ""
                        nutritionCarbsGoal = ""
                        nutritionFatGoal = ""
                        nutritionProteinGoal = ""
                  }


                  // Dates are shown without a year. An unparsable date becomes an empty string, so
                  // the range can read " - ".
                  val startDateText = parseDateOrNull(summary.entryData.startDate)?.let { date -> formatDate(date, DateFormat.DateMediumNoYear, L) }
                        ?: ""
                  val endDateText = parseDateOrNull(summary.entryData.endDate)?.let { date -> formatDate(date, DateFormat.DateMediumNoYear, L) }
                        ?: ""


                  // Arguments are positional, so their order must track the Card.Summary
                  // constructor. The first flag checks the raw action list, not the mapped rows.
                  // The second flag reports whether nutrition is present.
                  Card.Summary(actionItems,
                        actionsTitle,
                        logId,
                        nutritionCaloriesAverage,
                        nutritionCaloriesGoal,
                        nutritionCalories,
                        nutritionCarbs,
                        nutritionCarbsGoal,
                        nutritionTitleCarbs,
                        nutritionFat,
                        nutritionFatGoal,
                        nutritionTitleFat,
                        nutritionHeader,
                        nutritionHeaderAverage,
                        nutritionGoal,
                        nutritionProtein,
                        nutritionProteinGoal,
                        nutritionTitleProtein,
                        summary.entryData.action?.actions?.isNotEmpty() == true,
                        summary.entryData.nutrition != null,
                        localize(R.string.homeFeedWeeklySummaryTitle),
                        type = summary.entryType,
                        week = "$startDateText - $endDateText")
            } else Card.Unknown()
      }


      /**
       * Chart tile for a timeseries log. The log can be a recorded reading or a prompt to record
       * one.
       */
      private fun buildTimeseriesItem(logId: String, timeseries: HomeFeedLogTimeseries): Card {
            // The value named datetime is the whole entry payload, not a timestamp.
            val datetime = timeseries.entryData

            // Medication timeseries entries never reach the feed. Because of this early exit,
            // isCard below can only be true for FeelingRating prompts.
            return if (datetime.chartType == "Medication") Card.Unknown()
            else {
                  // Unparsable times leave the timestamp empty when one is shown.
                  val sentAt = parseDateTimeInZoneOrNull(datetime.time, tardis)


                  // Time only when the reading is from today, otherwise a medium date.
                  val dateFormat = if (sentAt != null && tardis.today().isEqual(sentAt.toLocalDate())) DateFormat.Time else DateFormat.DateMedium
                  // isCard switches the tile to the inline feeling picker. That hides the value,
                  // units, timestamp and chevron.
                  val isCard = listOf("FeelingRating", "Medication").contains(datetime.chartType) && datetime.isPrompt
                  // The timestamp is shown for recorded readings and for non-prompts. It is hidden
                  // for an unanswered prompt. Example: a prompt with a null value gives false.
                  val showTimestamp = !isCard && (datetime.value != null || !datetime.isPrompt)
                  // Only the feeling prompt replaces the server title with the localized question.
                  val title = if (datetime.chartType == "FeelingRating" && datetime.isPrompt) localize(R.string.howAreYouFeelingToday) else datetime.title
                  // The chevron appears on editable prompt tiles. onItemClick opens chart details
                  // only when it is visible.
                  val chevronVisible = datetime.isPrompt && !datetime.readOnly && !isCard
                  val background = if (chevronVisible) R.drawable.home_feed_tile_bg_reminder else null
                  // With a value present, the prompt text is shown as the reading. Without one, it
                  // is shown as the prompt instead (see prompt below).
                  val reading = if (!isCard && datetime.value != null) datetime.promptText else null
                  // Actions show only on tiles that are not prompts.
                  val showActions = !datetime.isPrompt
                  val showValue = !isCard
                  val willTakeDraw = isCard && datetime.chartType == "Medication"
                  // The counterpart of reading: prompt text is used here only while no value
                  // exists.
                  val prompt = if (!isCard && datetime.value == null) datetime.promptText else null
                  // null hides the timestamp row, while an empty string means it is shown but the
                  // time could not be parsed.
                  val timestamp = if (showTimestamp) sentAt?.let { formatDateTime(it, dateFormat, localeInfo.instance) } ?: "" else null
                  val unit = if (!isCard) datetime.unit else null
                  val unit2 = if (!isCard) datetime.unit2 else null
                  val value = if (!isCard) datetime.value else null
                  val value2 = if (!isCard) datetime.value2 else null


                  // Card.Chart is also filled by position, so argument order must track its
                  // constructor. An icon name missing from iconsByName falls back to
                  // ic_ico_generic.
                  return Card.Chart(chevronVisible, background, reading, datetime.chartType, showActions, datetime.iconBackgroundColor, iconsByName[datetime.icon] ?: R.drawable.ic_ico_generic, showValue, logId, isCard && datetime.chartType == "FeelingRating", willTakeDraw, datetime.label, prompt, timestamp, title, type = timeseries.entryType, unit = unit, unit2 = unit2, value = value, value2 = value2)
            }
      }


      /**
       * Due dates are compared as server-format date strings, so today and tomorrow get relative
       * labels. Example: with today at the 10th, a due time on the 11th becomes "tomorrow", and
       * one on the 14th shows a medium date.
       */
      private fun buildTodoItem(logId: String, todo: HomeFeedLogTodo): Card {
            val due = parseDateTimeInZoneOrNull(todo.entryData.dueTime, tardis)
            // Server-format date of the due time, or an empty string when it can't be parsed.
            val dueOn = due?.let { date -> formatDateTime(date, DateFormat.ServerDate) } ?: ""
            var dueDate = due?.let { date -> formatDateTime(date, DateFormat.DateMedium, localeInfo.instance) }
                  ?: ""
            // Today is checked before tomorrow. Dates that match neither keep the medium-date
            // text, or stay empty if unparsable.
            if (dueOn == formatDate(tardis.today(), DateFormat.ServerDate)) dueDate = localize(R.string.today)
            else if (dueOn == formatDate(tardis.today().plusDays(1), DateFormat.ServerDate)) dueDate = localize(R.string.tomorrow)


            // The first, positional argument is the localized due line with the chosen date text
            // inserted.
            return Card.Todo(localize(R.string.homeFeedTodoDueDate, mapOf("date" to dueDate)),
                  id = logId,
                  message = todo.entryData.text,
                  submitLabel = localize(R.string.homeFeedTodoSubmitButton),
                  title = localize(R.string.homeFeedTodoTitle),
                  todoId = todo.entryData.todoId,
                  type = todo.entryType)
      }


      /**
       * Card for a goal entry. Only the goal id and description come from the log, and every label
       * is localized.
       */
      private fun buildMiviRaItem(logId: String, vision: HomeFeedLogMiviRa): Card {
            return Card.MiviRa(
                  goalId = vision.entryData.goalId,
                  id = logId,
                  message = vision.entryData.description,
                  submitLabel = localize(R.string.homeFeedMiviRaSubmitButton),
                  title = localize(R.string.homeFeedMiviRaTitle),
                  type = vision.entryType)
      }


      /**
       * Prompt card built only from localized strings. Only its id and entry type come from the
       * log.
       */
      private fun buildMiviRaPromptItem(logId: String, prompt: HomeFeedLogMiviRaPrompt): Card {
            return Card.MiviRaPrompt(
                  id = logId,
                  message = localize(R.string.homeFeedMiviRaPromptMessage),
                  submitLabel = localize(R.string.homeFeedMiviRaPromptSubmitButton),
                  title = localize(R.string.homeFeedMiviRaPromptTitle),
                  type = prompt.entryType)
      }


      /**
       * Maps a pinned feature name to a shortcut. The icon and title come from the resolved page,
       * and the color comes from the index i.
       */
      private fun toFeatureShortcut(i: Int, it: String) =
            PinnableFeatures.getPage(it)
                  .let { page -> HomeFeedItemShortcutsItem(icon(page), tabColor(i), page, title = title(page, i18n)) }


      /**
       * Fire-and-forget hide. onDone runs whether the hide succeeds or fails.
       */
      private fun dismissLog(logId: String, onDone: (() -> Unit)? = null) {
            launch { hideLog(logId, onDone) }
      }


      /**
       * Notifications are matched by the inner item id. One already marked dismissed runs onDone
       * at once, with no network call. Otherwise, including when no card matches, the notification
       * is acknowledged first.
       */
      private fun dismissNotification(logId: String, onDone: (() -> Unit)? = null) {
            val item = items.firstOrNull { item -> item is Card.Notification && item.notificationItem.id == logId }
            // The callback runs synchronously here, before this method returns.
            if ((item as? Card.Notification)?.notificationItem?.isDismissed == true) onDone?.invoke()
            else launch { acknowledgeNotification(logId, onDone) }
      }


      /**
       * Reloads the whole feed and replaces items. Both outcomes end with a non-empty list whose
       * last card is Card.End.
       */
      private suspend fun fetchLogs() {
            // The manager is reset with true before the request and with false once it finishes,
            // on either outcome.
            notificationsManager.reset(true)


            // Substitution map for the end-of-feed message, with the app name inserted.
            val data = hashMapOf("app" to localize(R.string.app_name))


            // The feed is always requested for the individual stored in prefs. A thrown error is
            // caught and handled as a failure, so nothing escapes.
            runCatching { homeFeedApi.getHomeFeedLogs(cHealthId = prefs.individualId).await() }
                  .let { result ->
                        result.onSuccess { meta ->
                              loading = false
                              // Unknown cards are filtered out here. Each builder can return
                              // Unknown to keep a malformed log out of the feed.
                              items = meta.data.map(::buildFeedItem)
                                    .filter { item -> item !is Card.Unknown }
                                    .toMutableList()
                                    .apply {
                                          // The End card is added after filtering, so it always
                                          // exists and is always last.
                                          add(Card.End(message = localize(R.string.homeFeedEndOfFeedMessage, data)))
                                          // The first card's top background matches the header
                                          // gradient chosen in showProperHeader for the same
                                          // individual check.
                                          val drawable = if (prefs.isSameIndividual()) R.drawable.primary_gradient_bottom else R.drawable.secondary_gradient_bottom
                                          getOrNull(0)?.topBackground = drawable
                                    }
                              notificationsManager.reset(false)
                              // The adapter must be told only after items is replaced, because it
                              // reads the list through count and renderItem.
                              view?.notifyDataChanged()
                              // Debugger settings are synced only on success.
                              syncDebugger(meta.meta.debugger)
                        }


                        result.onFailure { error ->
                              loading = false
                              // On failure the feed shows just the end card, and the placeholders
                              // are discarded.
                              items = listOf(Card.End(message = localize(R.string.homeFeedEndOfFeedMessage, data)))
                              notificationsManager.reset(false)
                              view?.notifyDataChanged()
                              recordEvent(ApiError(error))
                        }
                  }
      }


      /**
       * Fetches the profile photo when none is cached. A non-empty photo is cached in prefs and
       * shown, and an empty one clears the cached key.
       */
      private suspend fun fetchProfilePhoto() {
            runCatching { profileApi.getProfile(id = prefs.individualId).await() }
                  .let { result ->
                        result.onSuccess { data ->
                              val profile = data.data.attributes as Profile
                              // The prefs key acts as the cache that showProperHeader checks, so
                              // clearing it makes the next header draw fetch again.
                              if (profile.photo.isNotEmpty()) {
                                    prefs.setString(PrefKey.PROFILE_PHOTO, profile.photo)
                                    view?.loadAvatar(profile.photo)
                              } else prefs.clearKey(PrefKey.PROFILE_PHOTO)
                        }


                        result.onFailure { error ->
                              recordEvent(ApiError(error))
                              // On failure the user sees a generic error tied to the profile
                              // photo, and the event is recorded.
                              view?.showGenericError(localize(R.string.genericErrorContextGetProfilePhoto))
                        }
                  }
      }


      /**
       * Maps a scale answer code to the fixed number passed as the Scale row's second argument.
       * Any other input gives -1.
       */
      private fun scaleCode(input: String) = when (input) {
            "scale-strongly-agree" -> 41
            "scale-agree" -> 37
            "scale-disagree" -> 39
            "scale-strongly-disagree" -> 42
            "scale-neutral" -> 40
            else -> -1
      }


      /**
       * Companion mapping for the Scale row's third argument. Unmatched codes also give -1.
       */
      private fun scaleOrdinal(input: String) = when (input) {
            "scale-strongly-agree" -> 8
            "scale-agree" -> 5
            "scale-disagree" -> 6
            "scale-strongly-disagree" -> 8
            "scale-neutral" -> 7
            else -> -1
      }


      /**
       * Hides one feed log on the server. onDone runs on both outcomes, and only a success
       * triggers a feed reload.
       */
      private suspend fun hideLog(logId: String, onDone: (() -> Unit)? = null) {
            runCatching { homeFeedApi.hideHomeFeedLog(homeFeedLogId = logId).await() }
                  .let { result ->
                        result.onSuccess {
                              // The callback runs before the refresh is launched, so navigation
                              // starts without waiting for the reload.
                              onDone?.invoke()
                              launch { fetchLogs() }
                        }
                        // Failures are recorded as API errors but still run onDone, so the
                        // follow-up navigation still happens.
                        result.onFailure { error ->
                              recordEvent(ApiError(error))
                              onDone?.invoke()
                        }
                  }
      }


      private suspend fun respondToLog(logId: String, entry: HomeFeedLogRespondRequest) {
            runCatching { homeFeedApi.respondHomeFeedLog(logId, entry).await() }
                  .let { response ->
                        response.onSuccess { launch { fetchLogs() } }
                        response.onFailure { error ->
                              recordEvent(ApiError(error))
                              // The first server error detail, if the error body can be parsed,
                              // goes to the debug log.
                              val reason = error.toErrorResponse()?.errors?.firstOrNull()?.detail
                              debug("respondToLog failed! $reason")
                        }
                  }
      }


      /**
       * Restarts an interview. The logId parameter is sent as the interview profile id;
       * onItemClick passes the banner's profileId.
       */
      private suspend fun retakeSurvey(logId: String) {
            val individualId = prefs.individualId
            runCatching { interviewApi.retakeInterview(interviewProfileId = logId, body = InterviewRetakeRequest(individualId = individualId)).await() }
                  .let { response ->
                        response.onSuccess { data ->
                              val interview = data.data.attributes as Interview
                              // The dialog opens only when the restarted interview has an active
                              // question. It uses the record id and the interview's blocking flag.
                              interview.activeQuestionId?.let { id ->
                                    view?.showInterviewDialog(id = data.data.id, questionId = id, mandatory = interview.blocking)
                              }
                        }
                        // On failure the user sees a retake-specific error and the event is
                        // recorded.
                        response.onFailure { error ->
                              view?.showGenericError(localize(R.string.genericErrorContextRetakeSurvey))
                              recordEvent(ApiError(error))
                        }
                  }
      }


      /**
       * Resolves an article id to a URL through the notifications manager. A null result opens
       * nothing.
       */
      private fun openLink2(url: String) {
            notificationsManager.getArticleUrl(url)?.let { view?.openUrl(it) }
      }


      /**
       * Styles the header for the primary or the secondary individual and keeps the first card's
       * top background matching that gradient.
       */
      private fun showProperHeader(header: HomeView) {
            // An empty default keeps the greeting text valid when no first name is stored.
            val firstName = prefs.getString(PrefKey.FIRST_NAME, "")


            // Only the primary individual gets a time-of-day greeting.
            if (prefs.isSameIndividual()) {
                  header.setAvatarImage(R.drawable.avatar_primary)
                  header.setAvatarBackground(R.drawable.avatar_bg_primary)
                  header.setBorderImage(R.drawable.home_avatar_border_primary)
                  header.setBackgroundResource(R.drawable.primary_gradient)
                  items.getOrNull(0)?.topBackground = R.drawable.primary_gradient_bottom

                  // Uses the injected clock's local time, so the greeting follows tardis.
                  val time = tardis.now().toLocalTime()


                  // Before 12:00 is morning, 12:00 up to 17:59:59 is afternoon, and 18:00 onward
                  // is evening. Example: exactly 12:00:00 falls in the afternoon branch.
                  if (time.isBefore(LocalTime.of(12, 0, 0))) {
                        // The first name is both inserted into the template and passed separately
                        // as a list.
                        header.setGreeting(localize(R.string.homeGreetingPrimaryMorning, mapOf("firstName" to firstName)), listOf(firstName))
                  } else if (time.isBefore(LocalTime.of(18, 0, 0))) {
                        header.setGreeting(localize(R.string.homeGreetingPrimaryAfternoon, mapOf("firstName" to firstName)), listOf(firstName))
                  } else {
                        header.setGreeting(localize(R.string.homeGreetingPrimaryEvening, mapOf("firstName" to firstName)), listOf(firstName))
                  }
            } else {
                  // The secondary branch mirrors the primary one with secondary drawables and a
                  // single greeting.
                  header.setAvatarImage(R.drawable.avatar_secondary)
                  header.setAvatarBackground(R.drawable.avatar_bg_secondary)
                  header.setBorderImage(R.drawable.home_avatar_border_secondary)
                  header.setBackgroundResource(R.drawable.secondary_gradient)
                  // This item may still be a placeholder card; fetchLogs sets the background again
                  // on the real first card.
                  items.getOrNull(0)?.topBackground = R.drawable.secondary_gradient_bottom
                  header.setGreeting(localize(R.string.homeGreetingSecondary, mapOf("firstName" to firstName)), listOf(firstName))
            }


            // The cached photo is shown directly. Otherwise fetchProfilePhoto loads it and fills
            // the cache.
            val photo = prefs.getString(PrefKey.PROFILE_PHOTO, "")
            if (photo.isNotEmpty()) header.loadAvatar(photo)
            else launch { fetchProfilePhoto() }
      }


      /**
       * Mirrors the server's debugger setting into prefs. Each key is written or cleared only when
       * it differs from what is stored.
       */
      private fun syncDebugger(debugger: Debugger?) {
            val debuggerId = prefs.getStringOrNull(PrefKey.DEBUGGER_ID)
            val scopes = prefs.getStringList(PrefKey.DEBUGGER_SCOPES)


            // No debugger in the response clears any stored id and scopes.
            if (debugger == null) {
                  if (debuggerId != null) prefs.clearKey(PrefKey.DEBUGGER_ID)
                  if (scopes.isNotEmpty()) prefs.clearKey(PrefKey.DEBUGGER_SCOPES)
            } else {
                  // Each key is written only when it differs from the stored value.
                  if (debuggerId != debugger.id) prefs.setString(PrefKey.DEBUGGER_ID, debugger.id)
                  if (scopes != debugger.scopes) prefs.setStringList(PrefKey.DEBUGGER_SCOPES, debugger.scopes)
            }
      }


      /**
       * Marks one notification as read without acknowledging earlier ones. onDone runs on both
       * outcomes, so the follow-up navigation always happens.
       */
      private suspend fun acknowledgeNotification(logId: String, onDone: (() -> Unit)? = null) {
            // ackPrevious = false limits the acknowledgement to this one id.
            runCatching { notificationApi.acknowledgeNotification(id = logId, body = AckRequest(ackPrevious = false)).await() }
                  .let { request ->
                        request.onSuccess {
                              // On success the view is told first, then a reload is launched, then
                              // the callback runs.
                              view?.acknowledgeNotifications()
                              launch { fetchLogs() }
                              onDone?.invoke()
                        }
                        // Failure still runs onDone before recording the error.
                        request.onFailure { error ->
                              onDone?.invoke()
                              recordEvent(ApiError(error))
                        }
                  }
      }


      /**
       * Exposes the private fetchLogs to code in the same module.
       */
      internal suspend fun callFetchLogs() = fetchLogs()


      /**
       * Exposes the private respondToLog to code in the same module.
       */
      internal suspend fun callRespondToLog(logId: String, entry: HomeFeedLogRespondRequest) = respondToLog(logId, entry)


      /**
       * Posts a chart reading. Success reloads the feed so the new value appears, and failure is
       * only recorded.
       */
      private suspend fun addReading(logId: String, entry: AddChartReadingEntry) {
            runCatching { homeFeedApi.addChartReadingEntry(logId, entry).await() }
                  .let { response ->
                        response.onSuccess { launch { fetchLogs() } }
                        response.onFailure { error -> recordEvent(ApiError(error)) }
                  }
      }


      /**
       * Routes each record to the builder for its log subtype, passing the record id as the card
       * id. Unmatched subtypes become Unknown and are filtered out by fetchLogs.
       */
      private fun buildFeedItem(record: Record<out HomeFeedLog>) =
            when (val log = record.attributes) {
                  is HomeFeedLogTimeseries -> buildTimeseriesItem(record.id, log)
                  is HomeFeedLogNotification -> buildNotificationItem(record.id, log)
                  is HomeFeedLogNotificationSummaryContent -> buildNotificationSummaryContentItem(record.id, log)
                  is HomeFeedLogNotificationSummaryGeneric -> buildNotificationSummaryGenericItem(record.id, log)
                  is HomeFeedLogBanner -> buildBannerItem(record.id, log)
                  is HomeFeedLogDevicePrompt -> buildDevicePromptItem(record.id, log)
                  is HomeFeedLogInterview -> buildInterviewItem(record.id, log)
                  is HomeFeedLogMedicationScheduler -> buildMedicationSchedulerItem(record.id, log)
                  is HomeFeedLogShortcuts -> buildShortcutsItem(record.id, log)
                  is HomeFeedLogSummary -> buildSummaryItem(record.id, log)
                  is HomeFeedLogTodo -> buildTodoItem(record.id, log)
                  is HomeFeedLogMiviRaPrompt -> buildMiviRaPromptItem(record.id, log)
                  is HomeFeedLogMiviRa -> buildMiviRaItem(record.id, log)
                  else -> Card.Unknown()
            }


      /**
       * Banner card: a survey banner or an upgrade banner. Any other payload becomes Unknown.
       */
      private fun buildBannerItem(logId: String, banner: HomeFeedLogBanner): Card {
            val data = banner.entryData


            return when (data) {
                  is BannerSurvey -> {
                        // A survey banner without a profile id becomes Unknown, because
                        // onItemClick needs that id to retake the survey.
                        val profileId = data.args.profileId
                        if (profileId != null) Card.BannerSurvey(profileId, logId, data.message, type = banner.entryType)
                        else Card.Unknown()
                  }
                  is BannerUpgrade -> Card.BannerUpgrade(logId, data.message, type = banner.entryType)
                  else -> Card.Unknown()
            }
      }


      /**
       * Prompt card whose message includes the app name. Every label is localized.
       */
      private fun buildDevicePromptItem(logId: String, prompt: HomeFeedLogDevicePrompt): Card {
            return Card.DevicePrompt(
                  dismissLabel = localize(R.string.homeFeedDevicePromptDismissButton),
                  id = logId,
                  message = localize(R.string.homeFeedDevicePromptMessage, mapOf("app" to localize(R.string.app_name))),
                  submitLabel = localize(R.string.homeFeedDevicePromptSubmitButton),
                  title = localize(R.string.homeFeedDevicePromptTitle),
                  type = prompt.entryType)
      }


      /**
       * A new Bluetooth reading triggers a full feed reload.
       */
      override fun onBluetoothRecord() {
            launch { fetchLogs() }
      }


      /**
       * Records a tap on a medication row and opens its detail for the given statement and
       * scheduler.
       */
      override fun logEvent2(statementId: String, schedulerId: String) {
            recordEvent(ItemTap("medication-scheduler", subtype = "Item"))
            view?.openMedicationDetail(statementId, schedulerId)
      }


      /**
       * The dialog opens only when the SHARING feature is enabled, and nothing happens otherwise.
       */
      override fun onAvatarBorderClick() {
            if (features.isEnabled(Feature.SHARING)) view?.showMeasureDialog()
      }


      /**
       * Counts every card in items, including the placeholders before the first load and the End
       * card afterwards.
       */
      override val count: Int get() = items.size


      /**
       * The callback is the trailing lambda, so it reaches the private two-argument
       * dismissNotification. The action detail opens after the acknowledgement, or at once if the
       * notification was already dismissed.
       */
      override fun logMessage(id: String, actionId: String) {
            recordEvent(ItemTap("notification", subtype = "action", button = Button.Submit))
            dismissNotification(id) { view?.openActionDetail(actionId) }
      }


      /**
       * Hides the prompt's log, then opens device setup even if the hide fails.
       */
      override fun openLink(logId: String) {
            recordEvent(ItemTap("device-prompt", button = Button.Submit))
            dismissLog(logId) { view?.openAddDevice() }
      }


      /**
       * Records a summary tap tagged with the nutrition log page and opens the nutrition plan.
       */
      override fun onClose() {
            recordEvent(ItemTap("summary", subtype = Page.NutritionLog.name))
            view?.openNutritionPlan()
      }


      /**
       * Records the prompt tap and asks the view for a toast with a null argument.
       */
      override fun onRetry() {
            recordEvent(ItemTap("wellness-vision-prompt", button = Button.Submit))
            view?.showToast(null)
      }


      /**
       * Hides the log with no analytics event and no callback.
       */
      override fun openNotification(logId: String) {
            dismissLog(logId)
      }


      /**
       * The one-argument overload hides the log through dismissLog and does not acknowledge it.
       * Calls with a lambda or an explicit second argument resolve to the private acknowledging
       * variant.
       */
      override fun dismissNotification(id: String) {
            recordEvent(ItemTap("notification", button = Button.Cancel))
            dismissLog(id)
      }


      /**
       * Records the card's type when a matching notification card exists. The explicit null second
       * argument selects the private acknowledging overload.
       */
      override fun logCrash(id: String) {
            val notification = items.find { it -> it is Card.Notification && it.notificationItem.id == id }
            if (notification != null) recordEvent(ItemTap("notification", subtype = notification.type, button = Button.Cancel))
            dismissNotification(id, null)
      }


      override fun logTrace(id: String, todoId: String) {
            recordEvent(ItemTap("notification", subtype = "todo", button = Button.Submit))
            dismissNotification(id) { view?.openTodoDetail(todoId) }
      }


      /**
       * Hides the interview card's log, then opens the interview dialog with the card's question
       * and blocking flag.
       */
      override fun trackAnalytics(logId: String, interviewId: String, questionId: String, blocking: Boolean) {
            recordEvent(ItemTap("interview"))
            dismissLog(logId) { view?.showInterviewDialog(interviewId, questionId, blocking) }
      }


      /**
       * Opens the chart picker with no analytics event.
       */
      override fun onCallOrgClick() {
            view?.showChartPicker()
      }


      /**
       * Records a tap on the scheduler title and opens the medications list.
       */
      override fun onRefresh() {
            recordEvent(ItemTap("medication-scheduler", subtype = "Title"))
            view?.openMedications()
      }


      /**
       * A take asks for the time taken. A skip is reported at once with the current time. Both
       * send the status through respondToLog, which reloads the feed on success.
       */
      override fun navigateTo(logId: String, schedulerId: String, skipped: Boolean, name: String, time: LocalTime) {
            recordEvent(ItemTap("medication-scheduler", subtype = "Medication", button = if (skipped) Button.Skip else Button.Take))


            if (!skipped) {
                  // The dialog starts at the scheduled time. Its callback gets the chosen time, or
                  // null when no time is picked.
                  view?.showScheduleDialog(title = localize(R.string.medicationRecordTakenTitle, mapOf("medication" to name)), scheduledTime = time) { asksTime ->
                        if (asksTime == null) {
                              // With no time picked, the row is found by card id. If it is still
                              // present, it is rebound so its buttons are redrawn; if it is
                              // missing, index -1, nothing happens.
                              val position = items.indexOfFirst { it -> it.id == logId }


                              if (items.getOrNull(position) == null) return@showScheduleDialog
                              else {
                                    this.view?.notifyItemChanged(position)
                                    return@showScheduleDialog
                              }
                        } else {
                              // The chosen time is always combined with today's date from the
                              // clock. Example: picking 07:45 records today at 07:45 in the
                              // clock's zone.
                              val date = tardis.today().atTime(asksTime)
                              val occurredAt = formatServerDateTimeInZone(date, tardis)
                              val scheduledItem = HomeFeedLogRespondRequestMedicationScheduler(schedulerId, "TAKEN", occurredAt)
                              launch { respondToLog(logId, scheduledItem) }
                        }
                  }
            } else {
                  // Skipped doses are stamped with the current time, not the scheduled time.
                  val scheduledItem = HomeFeedLogRespondRequestMedicationScheduler(schedulerId, "SKIPPED", formatServerDateTimeInZone(tardis.now(), tardis))
                  launch { respondToLog(logId, scheduledItem) }
            }
      }


      /**
       * Records a summary tap on an action row and opens that action by id.
       */
      override fun openScreen(id: String) {
            recordEvent(ItemTap("summary", subtype = Page.ActionDetails.name))
            view?.openActionById(id)
      }


      override fun showMessage(logId: String, id: String) {
            recordEvent(ItemTap("todo", button = Button.Submit))
            dismissLog(logId) { view?.openTodoDetail(id) }
      }


      /**
       * The tap is always recorded. Pages without a branch record the event without navigating.
       */
      override fun trackPage(page: Page) {
            recordEvent(ItemTap("shortcuts", subtype = page.name))


            when (page) {
                  Page.Actions -> view?.openActions()
                  Page.Appointments -> view?.openAppointments()
                  Page.SynoDor -> view?.openSynoDor()
                  Page.Challenges -> view?.openChallenges()
                  Page.Journal -> view?.openJournal()
                  Page.Learning -> view?.openLearning()
                  Page.Medications -> view?.openMedications()
                  Page.NutritionLog -> view?.openNutrition()
                  Page.TestResults -> view?.openTestResults()
                  Page.Todos -> view?.openTodos()
                  else -> {}
            }
      }


      /**
       * Records a summary tap tagged with the actions page and opens the action list.
       */
      override fun onEmpty() {
            recordEvent(ItemTap("summary", subtype = Page.Actions.name))
            view?.openActionList()
      }


      /**
       * Binds the card at index to its row. An index outside items binds nothing.
       */
      override fun renderItem(view: ItemBinder, index: Int, adapterPosition: () -> Int) {
            val item = items.getOrNull(index)


            item?.let {
                  view.bind(it, this)
                  // For notification cards, the manager gets a callback that redraws the row.
                  // adapterPosition is read only when the callback fires, so it uses the row's
                  // current position.
                  if (item is Card.Notification) notificationsManager.updateItem(item.notificationItem) { this.view?.notifyItemChanged(adapterPosition()) }
            }
      }


      /**
       * Acknowledges the appointment notification, then opens the appointment.
       */
      override fun logWarning(id: String, appointmentId: String) {
            recordEvent(ItemTap("notification", subtype = "orgAppointment", button = Button.Submit))
            dismissNotification(id) { view?.openAppointmentDetail(appointmentId) }
      }


      /**
       * Acknowledges the content notification, then resolves and opens the article URL.
       */
      override fun logDebug(id: String, articleId: String) {
            recordEvent(ItemTap("notification", subtype = "content", button = Button.Submit))
            dismissNotification(id) { openLink2(articleId) }
      }


      /**
       * Acknowledges the care plan notification, then opens the care plan.
       */
      override fun logEvent(id: String, carePlanId: String) {
            recordEvent(ItemTap("notification", subtype = "carePlan", button = Button.Submit))
            dismissNotification(id) { view?.openCarePlanDetail(carePlanId) }
      }


      /**
       * Redraws the header only while a view is attached.
       */
      override fun refreshOnReturn() {
            view?.run(::showProperHeader)
      }


      /**
       * Only notification cards react to a dismiss. Their record id is hidden, not the inner
       * notification id.
       */
      override fun onItemDismissed(index: Int) {
            val item = items.getOrNull(index)


            if (item is Card.Notification) {
                  recordEvent(ItemDelete(item.type, subtype = item.notificationItem.type))
                  dismissLog(item.id)
            }
      }


      /**
       * Chart taps work only when the chevron is shown. Survey banners retake the survey using the
       * banner's profile id, and upgrade banners share the app. Other cards ignore taps.
       */
      override fun onItemClick(index: Int) {
            val notification = items.getOrNull(index)


            when (notification) {
                  is Card.Chart -> if (notification.chevronVisible) {
                        recordEvent(ItemTap(notification.type, subtype = notification.chartType))
                        view?.openChartDetails(notification.chartType)
                  }
                  is Card.BannerSurvey -> {
                        recordEvent(ItemTap(notification.type, subtype = "survey"))
                        launch { retakeSurvey(notification.profileId) }
                  }
                  is Card.BannerUpgrade -> {
                        recordEvent(ItemTap(notification.type, subtype = "upgrade"))
                        view?.shareApp()
                  }
                  else -> {}
            }
      }


      /**
       * Records the tap and asks the view for a toast built from the goal id.
       */
      override fun openUrl(goalId: String) {
            recordEvent(ItemTap("wellness-vision", button = Button.Submit))
            view?.showToast(goalId)
      }


      // View type ids understood by the home feed adapter
      override fun getItemViewType(position: Int): Int {
            // Placeholder cards are all type 0 until the first fetch finishes.
            if (loading) return 0


            // A position outside the list falls through to 0, the same as an unknown card.
            val item = items.getOrNull(position)
            return when {
                  // Notification cards get their view type from the notifications manager, based
                  // on the inner item.
                  item is Card.Notification -> notificationsManager.getItemViewType(item.notificationItem)
                  item is Card.Chart -> 12
                  item is Card.BannerSurvey || item is Card.BannerUpgrade -> 13
                  item is Card.DevicePrompt -> 16
                  item is Card.Interview -> 22
                  item is Card.MedicationScheduler -> 17
                  item is Card.Shortcuts -> 18
                  item is Card.Summary -> 19
                  item is Card.SummaryNotification -> 20
                  item is Card.Todo -> 21
                  item is Card.MiviRaPrompt -> 14
                  item is Card.MiviRa -> 15
                  item is Card.End -> 23
                  else -> 0
            }
      }


      /**
       * Only the six listed payload kinds trigger a reload. Null and any other kind are ignored.
       */
      override fun onNotificationReceived(data: NotificationData?) {
            when (data) {
                  is NotificationDataAction, is NotificationDataCarePlan, is NotificationDataContent, is NotificationDataInterview, is NotificationDataOrgAppointment, is NotificationDataTodo -> launch { fetchLogs() }
            }
      }


      /**
       * Only notification cards already marked dismissed may be removed. Other cards and
       * out-of-range indexes return false.
       */
      override fun canDismissItem(index: Int): Boolean {
            val item = items.getOrNull(index) ?: return false
            return (item as? Card.Notification)?.notificationItem?.isDismissed == true
      }


      /**
       * The selected position is sent as the feeling value. Example: position 3 is sent as 3.0,
       * stamped with the current UTC time in server format and the clock's zone.
       */
      override fun onPositionSelected(position: Int) {
            recordEvent(ItemTap("timeseries", subtype = "FeelingRating", button = Button.Add))


            val individualId = prefs.individualId
            val occurredAt = formatDateTime(tardis.nowUtc(), DateFormat.ServerDatetime)
            val zoneId = tardis.timeZone()
            val entry = AddChartReadingEntry(
                  tz = zoneId,
                  time = occurredAt,
                  value = position.toDouble(),
                  type = "FeelingRating",
                  individualId = individualId)
            // A success reloads the feed so the prompt is replaced by the recorded reading.
            launch { addReading("FeelingRating", entry) }
      }


      /**
       * Hides the log directly with no completion callback.
       */
      override fun onTypeSelected(logId: String) {
            recordEvent(ItemTap("device-prompt", button = Button.Cancel))
            launch { hideLog(logId) }
      }


      /**
       * Opens the add-reading dialog for the chart type. Each reading added reloads the feed.
       */
      override fun onNotificationShown(type: String) {
            recordEvent(ItemTap("timeseries", subtype = type, button = Button.Add))
            view?.showAddChartDialog(chartType = type, onAdded = { launch { fetchLogs() } })
      }


      /**
       * Acknowledges the notification, then navigates to its target.
       */
      override fun logWithSpan(id: String, target: NavigationTarget) {
            recordEvent(ItemTap("notification", subtype = target.name, button = Button.Submit))
            dismissNotification(id) { view?.openTarget(target) }
      }


      override fun showDetails(logId: String) {
            recordEvent(ItemTap("todo", button = Button.Done))
            launch { respondToLog(logId, entry = HomeFeedLogRespondRequestTodo()) }
      }


      /**
       * The base attach runs first, then the header is drawn on the placeholder list. Only after
       * that does the first fetch start, which replaces the placeholders.
       */
      override fun attach(view: HomeView) {
            super.attach(view)
            showProperHeader(view)


            // The call button is shown or hidden according to the CALL_ORG feature on every
            // attach.
            if (features.isEnabled(Feature.CALL_ORG)) view.showCallButton()
            else view.hideCallButton()
            launch { fetchLogs() }
      }
}
