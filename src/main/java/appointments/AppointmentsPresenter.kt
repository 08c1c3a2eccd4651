/*
 * Loads the upcoming and past appointments for prefs.individualId, groups them into one row per
 * local start date, and serves those rows to a screen with two lists. Attaching a view starts both
 * fetches. Each fetch rebuilds its own list, stores the raw records in a shared map keyed by
 * appointment id, and then asks the view to redraw. Upcoming rows get a join button that depends
 * on the video join start time. Past rows can only gain one later, after a lookup of open video
 * channels for the newest past day. Until a fetch succeeds, its list reports view type 0.
 */
package appointments

import app.api.CareDbApi
import app.api.CourierApi
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.OrgAppointment
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class AppointmentsPresenter(private val tardis: Clock, private val localeInfo: LocaleInfo, dataManager: DataManager,
    i18n: Localizer, dispatcher: CoroutineDispatcher)
  : BasePresenter<AppointmentsView>(dataManager, i18n, dispatcher), AppointmentsContract {
  private val careDbApi: CareDbApi = dataManager.sessionStore.careDbApi
  private val courierApi: CourierApi = dataManager.sessionStore.courierApi
  /**
   * Filled by both fetches, and read by joinVideoChannel and fetchVideoChannels to find an
   * appointment's videoChannelId.
   */
  private val appointmentsById = hashMapOf<String, OrgAppointment>()
  /**
   * The past fetch clears this flag on success, switching past rows from placeholder view
   * type 0 to 1.
   */
  private var loading = true
  /**
   * Cleared only when the upcoming fetch succeeds, which switches upcoming rows from view type 0
   * to 1.
   */
  private var upcomingLoading = true
  /**
   * Three dummy groups fill the upcoming list until its fetch finishes and clears them.
   */
  private val upcomingItems = arrayListOf(
      // Placeholder rows shown while loading
      AppointmentItem("15", "Jan", arrayListOf(AppointmentItemInfo("Some Doctor's name", "11:00 AM", "", false, false, null, null, false))),
      AppointmentItem("15", "Jan", arrayListOf(AppointmentItemInfo("Some Doctor's name", "11:00 AM", "", false, false, null, null, false))),
      AppointmentItem("15", "Jan", arrayListOf(AppointmentItemInfo("Some Doctor's name", "11:00 AM", "", false, false, null, null, false))))
  /**
   * Day groups with the newest day first, because the past query sorts by descending start.
   */
  private val pastItems = arrayListOf<AppointmentItem>()

  /**
   * The view is attached before the fetches start, so each refresh after a fetch reaches it.
   */
  override fun attach(view: AppointmentsView) {
    super.attach(view)

    // These run concurrently; each writes appointmentsById and its own loading flag.
    launch { fetchUpcomingAppointments() }
    launch { fetchPastAppointments() }
  }

  private suspend fun fetchUpcomingAppointments() {
    runCatching {
      val serverDatetime = serverDatetime()
      // The filter keeps appointments that start strictly after server "now" and sorts them by
      // ascending start, so an appointment starting exactly at that instant shows up only in the
      // past list.
      careDbApi.getOrgAppointmentsAsync(prefs.individualId, null, listOf(">$serverDatetime"), listOf("start")).await()
    }.onSuccess {
      upcomingLoading = false
      upcomingItems.clear()
      val locale = localeInfo.instance
      var currentGroup: AppointmentItem? = null
      var currentDate: LocalDate? = null
      for (appt in it.data) {
        appointmentsById[appt.id] = appt.attributes
        val startTime = appt.attributes.startTime.parseServerDateTimeToLocal(tardis)
        val startDate = startTime.toLocalDate()
        val currentDatetime = tardis.now()
        // A cancelled appointment gets no join time, so it shows neither a join button nor a hint.
        val appointmentCancelled = appt.attributes.status?.voidsAppointment == true
        val videoJoinTime = if (!appointmentCancelled)
          appt.attributes.videoChannelJoinStart?.parseServerDateTimeToLocal(tardis)
        else null
        val joinButtonEnabled: Boolean
        val joinButtonHint: String?
        val joinButtonLabel: String?
        if (videoJoinTime != null) {
          // If now equals the join start, the button is already enabled, and the hint shows only
          // while the join time is still ahead.
          val tooEarly = currentDatetime.isBefore(videoJoinTime)
          joinButtonEnabled = !tooEarly
          joinButtonHint = if (tooEarly) localize(R.string.appointmentJoinButtonHint, mapOf("time" to videoJoinTime.formatDateTime(DateFormat.Time))) else null
          joinButtonLabel = localize(R.string.appointmentJoinButton)
        } else {
          joinButtonEnabled = false
          joinButtonHint = null
          joinButtonLabel = null
        }
        val item = AppointmentItemInfo("${appt.attributes.practitioner.firstName} ${appt.attributes.practitioner.lastName}",
            startTime.formatDateTime(DateFormat.Time, locale), appt.id, appointmentCancelled, joinButtonEnabled, joinButtonHint, joinButtonLabel, false)
        // Same-date grouping works only because the results are sorted by start. A new date opens
        // a new group, so 15 Jan 09:00, 15 Jan 14:00, 16 Jan 10:00 gives two rows.
        if (currentDate?.isEqual(startDate) == true) {
          currentGroup?.appointments?.add(item)
        } else {
          currentGroup = AppointmentItem(startTime.formatDateTime(DateFormat.DateOfMonth, locale),
              startTime.formatDateTime(DateFormat.MonthMedium, locale), arrayListOf(item))
          upcomingItems.add(currentGroup)
          currentDate = startDate
        }
      }
      // The list is redrawn once, after the whole loop.
      view?.refreshList()
    }.onFailure {
      recordEvent(ApiError(it))
      upcomingItems.clear()
      view?.refreshList()
      view?.showError(localize(R.string.appointmentsSomethingWentWrongList))
    }
  }

  private suspend fun fetchPastAppointments() {
    runCatching {
      val serverDatetime = serverDatetime()
      // The filter keeps starts at or before server "now" with the newest first, the mirror of the
      // upcoming query.
      careDbApi.getOrgAppointmentsAsync(prefs.individualId, null, listOf("<=$serverDatetime"), listOf("-start")).await()
    }.onSuccess {
      loading = false
      pastItems.clear()
      val locale = localeInfo.instance
      var currentGroup: AppointmentItem? = null
      var currentDate: LocalDate? = null
      for (appt in it.data) {
        appointmentsById[appt.id] = appt.attributes
        val startTime = appt.attributes.startTime.parseServerDateTimeToLocal(tardis)
        val startDate = startTime.toLocalDate()
        val item = AppointmentItemInfo(
            "${appt.attributes.practitioner.firstName} ${appt.attributes.practitioner.lastName}",
            startTime.formatDateTime(DateFormat.Time, locale), appt.id, appt.attributes.status?.voidsAppointment == true,
            false, null, null, false)
        if (currentDate?.isEqual(startDate) == true) {
          // Descending input makes later times arrive first, so inserting at index 0 keeps each
          // day ascending. For example, 15:00 and then 10:00 on 5 Mar end up as 10:00, 15:00.
          currentGroup?.appointments?.add(0, item)
        } else {
          currentGroup = AppointmentItem(startTime.formatDateTime(DateFormat.DateOfMonth, locale),
              startTime.formatDateTime(DateFormat.MonthMedium, locale), arrayListOf(item))
          pastItems.add(currentGroup)
          currentDate = startDate
        }
      }
      view?.refreshList()
      // The empty state depends only on the past list. The channel lookup runs only when at least
      // one past day exists.
      if (pastItems.isEmpty()) {
        view?.showEmptyState()
      } else {
        view?.showContent()
        fetchVideoChannels()
      }
    }.onFailure {
      recordEvent(ApiError(it))
      view?.showError(localize(R.string.appointmentsSomethingWentWrongList))
    }
  }

  private suspend fun fetchVideoChannels() {
    val individualId = prefs.individualId
    runCatching {
      courierApi.getVideoChannels(individualId, listOf("open")).await()
    }.onSuccess { videoChannels ->
      val channelsById = videoChannels.data.associateBy { it.id }
      var changed = false
      // Only the newest past day's appointments are checked. Older days never get a join button.
      for (item in pastItems.firstOrNull()?.appointments ?: emptyList()) {
        val appt = appointmentsById[item.id] ?: continue
        val channelId = appt.videoChannelId ?: continue
        // The button is enabled only when the appointment's channel appears among the open
        // channels returned for this individual.
        if (!channelsById.containsKey(channelId)) continue
        item.buttonEnabled = true
        item.buttonLabel = localize(R.string.appointmentJoinButton)
        changed = true
      }
      if (changed) {
        view?.refreshList()
      }
    }.onFailure {
      // On failure the error is only recorded, and the past rows keep their disabled buttons
      // without a label.
      recordEvent(ApiError(it))
    }
  }

  private fun serverDatetime(): String {
    // Both fetch filters use the server clock rather than the device clock, formatted in the
    // server date-time format.
    val currentDatetime = tardis.serverNow()
    return currentDatetime.formatDateTime(DateFormat.ServerDatetime)
  }

  override fun joinVideoChannel(id: String) {
    // Nothing happens if the id was not loaded or has no video channel.
    val appt = appointmentsById[id] ?: return
    val vcId = appt.videoChannelId ?: return
    view?.openVideoChannel(vcId, id)
  }

  override fun openAppointment(id: String) {
    view?.showAppointmentDetails(id)
  }

  override fun bindItem(rowView: AppointmentRowView, position: Int, past: Boolean) {
    // A position outside the chosen list is ignored rather than throwing.
    val item = (if (past) pastItems else upcomingItems).getOrNull(position) ?: return
    rowView.setItem(item)
  }

  /**
   * While the upcoming list is loading, it reports 3 placeholder rows.
   */
  override fun getItemCount(past: Boolean) = (if (past) pastItems else upcomingItems).count()

  /**
   * Position is ignored; all rows of one list share one type per loading state.
   */
  override fun getItemViewType(position: Int, past: Boolean) = if (!(if (past) loading else upcomingLoading)) 1 else 0
}
