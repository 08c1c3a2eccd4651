/*
 * Presents one day's medication list: attaching or picking a date starts an asynchronous fetch for
 * that date, and a successful fetch sorts each record into inactive, unscheduled or time-ordered
 * scheduled rows. These rows live in three lists. The view's count, binding and detail callbacks
 * read those lists by flag and index. A scheduler id handed in before the fetch is matched while
 * sorting the records, and the matching record's detail opens when the fetch finishes. Today's
 * date and the current time come from the injected clock, so the date labels and the overdue
 * checks follow it.
 */
package app.medications

import app.api.CareDbApi
import app.data.DataManager
import app.medication3.MedicationItem
import app.medication3.MedicationItem.Scheduled
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.caredb.MedicationStatement
import com.melmenex.myhealth.models.caredb.MedicationStatementUi
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

class MedicationsPresenter(
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<WizardView>(dataManager, i18n, dispatcher), WizardPresenter {

  private val medicationRepository: CareDbApi = dataManager.sessionStore.careDbApi
  // active medications with nothing scheduled on the selected date
  private val unscheduledItems = arrayListOf<MedicationItem.Unscheduled>()
  /**
   * Records whose status is anything but "active", built as plain unscheduled rows.
   */
  private val inactiveItems = arrayListOf<MedicationItem.Unscheduled>()
  /**
   * Starts with three empty Scheduled placeholders; the first successful fetch clears them, so
   * until then computeBarcodeLength reports three scheduled rows and onSyncResult binds
   * placeholders.
   */
  private val scheduledItems = arrayListOf<MedicationItem.Scheduled>(Scheduled(), Scheduled(), Scheduled())
  /**
   * Set by onMedicationSelected when no record id is known; addScheduledMedication compares it
   * with each scheduler id.
   */
  private var focusSchedulerId: String? = null
  /**
   * Record owning the focused scheduler, found during a fetch; when non-null at the end of that
   * fetch, the detail screen opens and both ids are reset.
   */
  private var highlightedRecordId: String? = null

  // true until a fetch has finished
  private var loading = true
  /**
   * Date whose schedule is shown; onItemSelected changes it, and each fetch sends it to the
   * server.
   */
  private var selectedDate = tardis.today()

  // @formatter:off
  override fun computeProgress(scheduled: Boolean, index: Int): Int = when {
    // Scheduled rows report 0 while loading and 1 afterwards, whatever the index; all other rows
    // report 2.
    scheduled -> when (loading) { true -> 0; else -> 1 }
    else -> 2
  }

  /**
   * The scheduled flag takes precedence when both flags are set; with neither flag set, the
   * inactive list is counted.
   */
  override fun computeBarcodeLength(scheduled: Boolean, unscheduled: Boolean): Int = when {
    scheduled -> scheduledItems.size
    unscheduled -> unscheduledItems.size
    else -> inactiveItems.size
  }
  // @formatter:on

  override fun onStart() {
    view?.showTitle(selectedDate.formatDate(DateFormat.ServerDate))
  }

  override fun onNextClicked() {
    view?.showBarcodeScanner()
  }

  /**
   * Binds the row at index from the list the flags pick; an out-of-range index binds nothing.
   */
  override fun onSyncResult(scheduled: Boolean, unscheduled: Boolean, itemView: ItemBinder<MedicationItem>, index: Int) {
    when {
      scheduled -> scheduledItems.getOrNull(index)?.let { itemView.setItem(it) }
      unscheduled -> unscheduledItems.getOrNull(index)?.let { itemView.setItem(it) }
      else -> inactiveItems.getOrNull(index)?.let { itemView.setItem(it) }
    }
  }

  override fun updateConnectionState(scheduled: Boolean, unscheduled: Boolean, index: Int) {
    val dateText = selectedDate.formatDate(DateFormat.ServerDate)
    when {
      // Only scheduled rows pass a scheduler id, and the date sent is selectedDate.
      scheduled -> scheduledItems.getOrNull(index)?.let { view?.showMedicationDetail(it.id, dateText, it.schedulerId) }
      unscheduled -> unscheduledItems.getOrNull(index)?.let { view?.showMedicationDetail(it.id, dateText) }
      else -> inactiveItems.getOrNull(index)?.let { view?.showMedicationDetail(it.id, dateText) }
    }
  }

  /**
   * Navigates to the medication detail, or, without a record id, remembers the
   * scheduler id so that its medication detail is shown once the medications are fetched
   */
  override fun onMedicationSelected(recordId: String?, schedulerId: String?) {
    if (recordId != null) {
      // Uses the clock's today rather than selectedDate, unlike row taps in updateConnectionState.
      view?.showMedicationDetail(recordId, formatServerDate(tardis.today()), schedulerId)
    } else {
      focusSchedulerId = schedulerId
    }
  }

  override fun onItemSelected(date: LocalDate) {
    selectedDate = date
    view?.showMessage(dateLabel())
    // Each date change refetches; the lists are replaced only if that fetch succeeds.
    launch {
      fetchMedications()
    }
  }

  override fun attach(view: WizardView) {
    super.attach(view)
    view.showMedication(selectedDate)
    var weekOfDate = selectedDate
    // Steps back to the Sunday on or before selectedDate, so a Wednesday moves back three days; a
    // Sunday stays put.
    while (weekOfDate.dayOfWeek != DayOfWeek.SUNDAY) {
      weekOfDate = weekOfDate.minusDays(1)
    }
    view.showSubtitle(weekRangeLabel(weekOfDate))
    view.showMessage(dateLabel())

    launch {
      fetchMedications()
    }
  }

  override fun onItemRemoved(startOfWeek: LocalDate) {
    view?.showSubtitle(weekRangeLabel(startOfWeek))
  }

  override fun onDoneClicked() {
    view?.navigateBack()
  }

  /**
   * Adds one Scheduled row per scheduler whose parsed recurrence falls on selectedDate, or a
   * single Unscheduled row if none does. A scheduler matching focusSchedulerId marks the record
   * for highlighting even when it has no reminder that day.
   */
  private fun addScheduledMedication(record: Record<MedicationStatement>) {
    val locale = localeInfo.instance
    val stmt = record.attributes.ui
    var hasScheduledItem = false
    for (s in stmt.schedulers) {
      if (s.id == focusSchedulerId) {
        highlightedRecordId = record.id
      }
      val rec = s.recurrence
      if (rec != null) {
        val reminderDt = rec.parseDateTimeInZoneOrNull(tardis)
        // A recurrence that is missing, fails to parse or falls on another day adds no row.
        if (reminderDt != null && reminderDt.toLocalDate().isEqual(selectedDate)) {
          // look for a taken entry on the selected date
          val itemTaken = findTakenOn(s, selectedDate, tardis)
          var itemText: String? = null
          val itemSkipped: Boolean
          var hasTaken = false
          // Status TAKEN sets the taken label, with the time when takenAt parses; SKIPPED sets
          // only the skipped flag; any other status counts as neither.
          if (itemTaken != null) {
            if (itemTaken.status == "TAKEN") { //TAKEN or SKIPPED
              hasTaken = true
              itemText = localize(R.string.medicationTaken)
              val takenDt = itemTaken.takenAt.parseDateTimeInZoneOrNull(tardis)
              if (takenDt != null) {
                val time = takenDt.formatDateTime(DateFormat.Time, locale)
                itemText = localize(R.string.medicationTakenAt, mapOf("time" to time))
              }
              itemSkipped = false
            } else if (itemTaken.status == "SKIPPED") {
              itemSkipped = true
            } else {
              itemSkipped = false
            }
          } else {
            itemSkipped = false
          }
          // Skipped wins over overdue. Otherwise, a past reminder with no taken entry is labelled
          // not taken: an 08:00 reminder viewed at 10:00 with no entry gets that label.
          val isBefore = reminderDt.isBefore(tardis.now())
          val notTaken = if (itemSkipped) {
            localize(R.string.medicationSkipped)
          } else if (!hasTaken && isBefore) {
            localize(R.string.medicationNotTaken)
          } else {
            null
          }
          scheduledItems.add(
              MedicationItem.Scheduled(
                  carePlanName = stmt.activeCarePlan?.title,
                  id = record.id,
                  image = stmt.firstAttachmentThumbnail,
                  name = formatUiNameAndDosage(stmt),
                  reasonForUse = stmt.reasonForUse,
                  notTakenLabel = notTaken,
                  schedulerId = s.id,
                  showNotTaken = notTaken != null,
                  showReminders = s.sendReminder,
                  showTaken = hasTaken,
                  takenLabel = itemText,
                  time = reminderDt.toLocalTime(),
                  timeLabel = reminderDt.formatDateTime(DateFormat.Time, locale)
              )
          )
          hasScheduledItem = true
        }
      }
    }
    if (!hasScheduledItem) {
      val planLabel = stmt.activeCarePlan?.title
      unscheduledItems.add(
          MedicationItem.Unscheduled(
              carePlanName = planLabel,
              id = record.id,
              image = stmt.firstAttachmentThumbnail,
              name = formatUiNameAndDosage(stmt),
              reasonForUse = stmt.reasonForUse
          )
      )
    }
  }

  /**
   * Same fields as the Unscheduled row in addScheduledMedication; used for inactive records and
   * for active records with no schedulers.
   */
  private fun buildListItem(record: Record<MedicationStatement>) = MedicationItem.Unscheduled(
      carePlanName = record.attributes.ui.activeCarePlan?.title,
      id = record.id,
      image = record.attributes.ui.firstAttachmentThumbnail,
      name = formatUiNameAndDosage(record.attributes.ui),
      reasonForUse = record.attributes.ui.reasonForUse
  )

  private suspend fun fetchMedications() {
    // A failure of the request or of await is captured rather than thrown, then handled after the
    // success branch.
    val result = runCatching {
      medicationRepository.getMedicationsAsync(
          individualId = prefs.individualId,
          showSchedulerDetailsForDate = selectedDate.formatDate(DateFormat.ServerDate)
      ).await()
    }
    when (result.isSuccess) {
      true -> {
        val medStatements = result.getOrThrow()
        // The lists are cleared only here, so a failed fetch leaves the previous rows, or the
        // initial placeholders, in place.
        loading = false
        unscheduledItems.clear()
        inactiveItems.clear()
        scheduledItems.clear()

        // Categorize as unscheduled and scheduled statements
        for (record in medStatements.data) {
          val stmt = record.attributes.ui
          // Exact comparison with lowercase "active"; any other value goes to the inactive list.
          if (stmt.status != "active") {
            // Count as an inactive item
            inactiveItems.add(buildListItem(record))
          } else if (stmt.schedulers.isNotEmpty()) {
            addScheduledMedication(record)
          } else {
            unscheduledItems.add(buildListItem(record))
          }
        }

        // Order scheduled medications by time
        if (scheduledItems.size > 1) {
          // Orders by reminder time of day only; sortWith is stable, so rows with equal times keep
          // their record order. compareValues puts a null time first.
          scheduledItems.sortWith(ItemTimeComparator())
        }

        // Update the view
        view?.dismiss()
        when {
          // With no scheduled rows, hideLoading8 shows the empty state instead of the list.
          scheduledItems.isEmpty() -> view?.hideLoading8()
          else -> view?.showConnecting()
        }
        // Navigate to a medication detail if highlighted record id has already been assigned
        highlightedRecordId?.let { recordId ->
          view?.showMedicationDetail(recordId, formatServerDate(tardis.today()), focusSchedulerId)
          // Cleared so that a later fetch does not navigate again.
          focusSchedulerId = null
          highlightedRecordId = null
        }
      }
      false -> {}
    }
    // On failure, loading still ends, so computeProgress reports 1 for scheduled rows, and an
    // error message is shown while the lists keep their previous contents.
    when (val error = result.exceptionOrNull()) {
      null -> {}
      else -> {
        // Show an error message
        loading = false
        view?.showErrorMessage(localize(R.string.somethingWentWrongLoadingMedications))
      }
    }
  }

  /**
   * Relative words are measured from the clock's today, so selecting yesterday shows the yesterday
   * label; other dates use a medium localized format.
   */
  private fun dateLabel(): String {
    val today = tardis.today()
    val tomorrow = today.plusDays(1)
    val yesterday = today.minusDays(1)
    return when {
      selectedDate == today -> localize(R.string.today)
      selectedDate == tomorrow -> localize(R.string.tomorrow)
      selectedDate == yesterday -> localize(R.string.yesterday)
      else -> selectedDate.formatDate(DateFormat.DateMedium, localeInfo.instance)
    }
  }

  /**
   * Empty string when there are no attachments, the list is empty or the first has no thumbnail.
   */
  private val MedicationStatementUi.firstAttachmentThumbnail
    get() = this.attachments?.firstOrNull()?.thumbnail ?: ""

  private fun weekRangeLabel(startOfWeek: LocalDate): String {
    val locale = localeInfo.instance
    val format = DateFormat.DateMediumNoYear
    // Seven-day span from start plus six days, so a Sunday start ends on the following Saturday.
    return "${startOfWeek.formatDate(format, locale)} - ${startOfWeek.plusDays(6).formatDate(format, locale)}"
  }

  class ItemTimeComparator : Comparator<MedicationItem.Scheduled> {
    override fun compare(item1: MedicationItem.Scheduled, item2: MedicationItem.Scheduled): Int {
      return compareValues(item1.time, item2.time)
    }
  }

}
