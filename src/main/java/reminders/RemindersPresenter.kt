/*
 * Loads the individual's weekly reminder days from the care API and pushes each day's time-of-day
 * buckets into per-day views. attach highlights today and starts the fetch. On success the
 * response is stored in reminderDays, and every view in dayViewMap is redrawn by renderDay.
 * renderDay finds the day's record by day number, fills each bucket row and picks content or the
 * empty state. On failure a localized error is shown and an ApiError event is recorded.
 */
package reminders

import app.api.CareDbApi
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.ActionReminderDay
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import app.time.DateFormat
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class RemindersPresenter(
  i18n: Localizer,
  dataManager: DataManager,
  dispatcher: CoroutineDispatcher
) : BasePresenter<RemindersView>(dataManager, i18n, dispatcher) {

  private val reminderRepository: CareDbApi = dataManager.sessionStore.careDbApi
  /**
   * Views keyed by weekday; renderDayViews redraws only the days present here.
   */
  private val dayViewMap = HashMap<DayOfWeek, ReminderDayView>()
  /**
   * Bucket type names per day, read by isBucketMuted, which inserts an empty list the first time a
   * day is looked up.
   */
  private val mutedBucketsByDay = HashMap<DayOfWeek, ArrayList<String>>()
  /**
   * Last fetched records, each id a day number as produced by toDayNumber; empty until a fetch
   * succeeds.
   */
  private var reminderDays = emptyList<Record<ActionReminderDay>>()

  private suspend fun fetchReminderDays() {
    runCatching {
      reminderRepository.getActionReminderDays(prefs.individualId).await()
    }.onSuccess { reminderDaysResponse ->
      reminderDays = reminderDaysResponse.data
      // The data is stored before rendering because renderDay reads reminderDays rather than
      // taking the list as a parameter.
      renderDayViews()
    }.onFailure { exception ->
      view?.showError(localize(R.string.somethingWentWrongLoadingReminders))
      recordEvent(ApiError(exception))
    }
  }

  /**
   * Weekday to record id, with Sunday first: WEDNESDAY gives "4", SATURDAY gives "7".
   */
  private fun toDayNumber(day: DayOfWeek): String = when (day) {
    DayOfWeek.SUNDAY -> "1"
    DayOfWeek.MONDAY -> "2"
    DayOfWeek.TUESDAY -> "3"
    DayOfWeek.WEDNESDAY -> "4"
    DayOfWeek.THURSDAY -> "5"
    DayOfWeek.FRIDAY -> "6"
    DayOfWeek.SATURDAY -> "7"
  }

  private fun noRemindersMessage(day: DayOfWeek): String = when (day) {
    DayOfWeek.SUNDAY -> localize(R.string.noRemindersForSunday)
    DayOfWeek.MONDAY -> localize(R.string.noRemindersForMonday)
    DayOfWeek.TUESDAY -> localize(R.string.noRemindersForTuesday)
    DayOfWeek.WEDNESDAY -> localize(R.string.noRemindersForWednesday)
    DayOfWeek.THURSDAY -> localize(R.string.noRemindersForThursday)
    DayOfWeek.FRIDAY -> localize(R.string.noRemindersForFriday)
    DayOfWeek.SATURDAY -> localize(R.string.noRemindersForSaturday)
  }

  /**
   * Reformats a server time string for display; the input must match the ServerTime pattern or
   * LocalTime.parse throws.
   */
  private fun formatTime(time: String): String =
    LocalTime.parse(time, DateFormat.ServerTime.formatter).format(DateFormat.Time.formatter)

  private fun dayTitle(day: DayOfWeek): String = when (day) {
    DayOfWeek.SUNDAY -> localize(R.string.remindersForSunday)
    DayOfWeek.MONDAY -> localize(R.string.remindersForMonday)
    DayOfWeek.TUESDAY -> localize(R.string.remindersForTuesday)
    DayOfWeek.WEDNESDAY -> localize(R.string.remindersForWednesday)
    DayOfWeek.THURSDAY -> localize(R.string.remindersForThursday)
    DayOfWeek.FRIDAY -> localize(R.string.remindersForFriday)
    DayOfWeek.SATURDAY -> localize(R.string.remindersForSaturday)
  }

  /**
   * getOrPut leaves an empty list behind for the day, so the first lookup returns false and later
   * lookups read that same list.
   */
  private fun isBucketMuted(day: DayOfWeek, type: String) = mutedBucketsByDay
    .getOrPut(day, { arrayListOf() })
    .contains(type)

  private fun renderDayViews() {
    for (entry in dayViewMap.entries) renderDay(entry.key, entry.value)
  }

  private fun renderDay(day: DayOfWeek, dayView: ReminderDayView) {
    // Matched by string id; with no record the day stays empty and no bucket row is updated.
    val dayReminders = reminderDays.find { it.id == toDayNumber(day) }
    var isEmpty = true

    if (dayReminders != null) {
      val buckets = dayReminders.attributes.buckets
      // all on an empty list is true, so a record with no buckets, or with only action-less
      // buckets, still gets the empty state.
      isEmpty = buckets.all { it.actions.isEmpty() }

      // Only the first bucket of each type counts. A present bucket shows its localized time,
      // whether it has actions, enabled as the inverse of userMuted, and isMuted from
      // mutedBucketsByDay.
      val earlyMorning = buckets.firstOrNull { it.type == "early_morning" }
      if (earlyMorning == null) {
        dayView.updateEarlyMorning(hasActions = false)
      } else {
        dayView.updateEarlyMorning(
          text = localize(R.string.reminderTimeEarlyMorning, mapOf("time" to formatTime(earlyMorning.time))),
          hasActions = earlyMorning.actions.any(),
          isEnabled = !earlyMorning.userMuted,
          isMuted = isBucketMuted(day, "early_morning")
        )
      }

      val morning = buckets.firstOrNull { it.type == "morning" }
      if (morning == null) {
        dayView.updateMorning(hasActions = false)
      } else {
        dayView.updateMorning(
          text = localize(R.string.reminderTimeMorning, mapOf("time" to formatTime(morning.time))),
          hasActions = morning.actions.any(),
          isEnabled = !morning.userMuted,
          isMuted = isBucketMuted(day, "morning")
        )
      }

      val afternoon = buckets.firstOrNull { it.type == "afternoon" }
      if (afternoon == null) {
        dayView.updateAfternoon(hasActions = false)
      } else {
        dayView.updateAfternoon(
          text = localize(R.string.reminderTimeAfternoon, mapOf("time" to formatTime(afternoon.time))),
          hasActions = afternoon.actions.any(),
          isEnabled = !afternoon.userMuted,
          isMuted = isBucketMuted(day, "afternoon")
        )
      }

      val evening = buckets.firstOrNull { it.type == "evening" }
      if (evening == null) {
        dayView.updateEvening(hasActions = false)
      } else {
        dayView.updateEvening(
          text = localize(R.string.reminderTimeEvening, mapOf("time" to formatTime(evening.time))),
          hasActions = evening.actions.any(),
          isEnabled = !evening.userMuted,
          isMuted = isBucketMuted(day, "evening")
        )
      }

      val lateNight = buckets.firstOrNull { it.type == "late_night" }
      if (lateNight == null) {
        dayView.updateLateNight(hasActions = false)
      } else {
        dayView.updateLateNight(
          text = localize(R.string.reminderTimeLateNight, mapOf("time" to formatTime(lateNight.time))),
          hasActions = lateNight.actions.any(),
          isEnabled = !lateNight.userMuted,
          isMuted = isBucketMuted(day, "late_night")
        )
      }
    }

    // The empty message is set before the empty state is shown; otherwise the title is set before
    // the content is shown.
    if (isEmpty) {
      dayView.showEmptyMessage(noRemindersMessage(day))
      dayView.showEmptyState()
    } else {
      dayView.setTitle(dayTitle(day))
      dayView.showContent()
    }
  }

  override fun attach(view: RemindersView) {
    super.attach(view)
    // LocalDate.now() uses the system default time zone.
    val today = LocalDate.now().dayOfWeek
    view.highlightDay(today)
    // The fetch runs in a coroutine on this presenter, so attach returns at once and the day views
    // update later through renderDayViews.
    launch { fetchReminderDays() }
  }
}
