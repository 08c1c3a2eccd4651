/*
 * Keeps the form state of one medication statement (name, dose unit, cost, notes, picked image and
 * a list of schedules) and syncs it with the care API. showConfirmDialog attaches the view and
 * either loads a statement by id, which flows through fetchStatement, bindStatement and
 * rebuildSchedules, or resets the form to blank. refresh checks the name, then creates or patches
 * the statement, and both paths continue into the image chain: register an attachment, post the
 * multipart form to the returned URL, confirm the upload, close. Schedules are groups of times
 * sharing one day set. Index-based callbacks edit them, and buildSchedulePayload flattens them
 * into one scheduler per time. Network calls run in launched coroutines, and each failure records
 * an ApiError and shows a localized message.
 */
package app.medications.edit

import org.threeten.bp.LocalTime
import app.api.CareDbApi
import app.api.UrlApi
import app.data.DataManager
import app.medication.MedicationScheduleTimeItem
import app.time.Clock
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.MedicationStatement
import com.melmenex.myhealth.models.caredb.MedicationStatementAttachmentPost
import com.melmenex.myhealth.models.caredb.MedicationStatementPatch
import com.melmenex.myhealth.models.caredb.MedicationStatementPost
import com.melmenex.myhealth.models.caredb.MedicationStatementScheduler
import com.melmenex.myhealth.models.caredb.MedicationStatementSchedulerPostOrPatch
import com.melmenex.myhealth.models.caredb.MedicationStatementUi
import com.melmenex.myhealth.models.caredb.MedicationStatementUiPost
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.AppConstants
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.loadRotatedImage
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.hasSameElements
import com.melmenex.myhealth.util.isValidIndex
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.melmenex.myhealth.util.parseIcsDayCode
import com.melmenex.myhealth.util.toIcsDayCode
import com.centivo.participant.R
import okhttp3.MultipartBody
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import medication.schedule.MedicationScheduleItem
import org.json.JSONObject
import org.threeten.bp.DayOfWeek

/**
 * The edit screen's presenter: create or patch a statement with its schedules and photo, mark it
 * active or inactive, delete it or its image.
 */
class MedicationEditPresenter(
  private val fileRoutines: FileManager,
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<MedicationEditView>(dataManager, i18n, dispatcher), MedicationEditContract {
  /**
   * Becomes true after the first showConfirmDialog. From then on, a repeat call with the same
   * statementId keeps the current form instead of reloading it.
   */
  private var attached = false
  /**
   * A null id means a new statement. deleteStatement needs the id, and deleteImage uses it to
   * reload afterwards.
   */
  private var statementId: String? = null
  /**
   * The last record loaded from the server. It is null for a new statement or until fetch
   * succeeds. refresh creates a statement when this is null and patches otherwise.
   */
  private var statement: Record<MedicationStatement>? = null
  /**
   * Bound to doseValue. Null means no value was entered, and values above 100000.0 disable save.
   */
  private var cost: Double? = null
  /**
   * The picked image, held until save uploads it. Each attach clears it.
   */
  private var attachmentFile: File? = null
  private val repository: CareDbApi = dataManager.sessionStore.careDbApi
  private val uploadApi: UrlApi = dataManager.sessionStore.urlApi
  /**
   * Passed in at attach. It is the scheduler-details query date and the start date of every
   * scheduler sent. If it fails to parse, no schedulers are built.
   */
  private var date = ""
  /**
   * Holds the dose unit (doseUnit). The active/stopped state is read from statement instead.
   */
  private var status = ""
  private var name = ""
  private var notes = ""
  /**
   * One item per distinct day set, each with one or more times. The list adapter and the
   * index-based callbacks below read and change it by position.
   */
  private val schedules = mutableListOf<MedicationScheduleItem>()

  /**
   * The final step of every successful save path: clears the save spinner, then closes.
   */
  private fun closeEditor() {
    view?.apply {
      setSaveLoading(false)
      close()
    }
  }

  /**
   * On failure, logs the error, shows it, and leaves the current form untouched. On success,
   * stores the record and rebinds every field from it.
   */
  private suspend fun fetchStatement(statementId: String) {
    val response = try {
      repository.getMedicationAsync(statementId, showSchedulerDetailsForDate = date).await()
    } catch (e: Throwable) {
      recordEvent(ApiError(e))
      view?.showGenericError(localize(R.string.genericErrorContextGetMedication))
      return
    }
    statement = response.data
    bindStatement(response.data.attributes.ui)
    // setStatus enables delete while its patch is in flight, and every successful load disables it
    // again.
    view?.setDeleteEnabled(false)
  }

  private fun updateSaveEnabled() {
    // Copied to a local val so the nullable Double can be smart-cast inside the lambda.
    val cost = cost
    view?.apply {
      // Save needs a non-empty name and either no cost or one of at most 100000.0. For example,
      // 100000.0 passes and 100000.5 disables save.
      setSaveEnabled((name.length > 0)
        && (cost == null || (cost <= 100000.0)))
    }
  }

  /**
   * Runs after the fields are saved. It uploads the picked image in a new coroutine if there is
   * one; otherwise it closes right away.
   */
  private fun saveAttachmentOrClose() {
    attachmentFile?.let { attachmentFile ->
      launch {
        updateAttachment(attachmentFile)
      }
    } ?: closeEditor()
  }

  /**
   * The last step of the image chain: confirms the upload for attachmentId and closes only if that
   * succeeds. isCreation picks the error text.
   */
  private suspend fun processUpload(attachmentId: String, isCreation: Boolean) {
    try {
      repository.processMedicationStatementAttachmentUpload(attachmentId).await()
    } catch (e: Throwable) {
      showSaveError(isCreation)
      recordEvent(ApiError(e))
      return
    }
    closeEditor()
  }

  /**
   * Patches only the status, then reloads the record so the toggle label follows the new state.
   */
  private suspend fun setStatus(id: String, status: String) {
    view?.setDeleteEnabled(true)
    debug("setStatus(id=$id, status=$status)")
    val patch = MedicationStatementPatch(status = status)
    val record = Record(patch, id, "medication-statements")
    val request = PatchRequest(record)
    try {
      repository.patchMedicationStatement(id, request).await()
    } catch (e: Throwable) {
      view?.setDeleteEnabled(false)
      showSaveError(false)
      recordEvent(ApiError(e))
      return
    }
    launch {
      fetchStatement(id)
    }
  }

  private fun showSaveError(isCreation: Boolean) {
    val message = when (isCreation) {
      true -> localize(R.string.somethingWentWrongCreatingMedication)
      else -> localize(R.string.somethingWentWrongUpdatingMedication)
    }
    view?.apply {
      setSaveLoading(false)
      showTitle(message)
    }
  }

  /**
   * Does nothing for a new statement. Both outcomes clear the loading state and the confirm
   * dialog; only success navigates up.
   */
  private suspend fun deleteStatement() {
    val statementId = statementId ?: return
    view?.setLoading2(true)
    try {
      repository.deleteMedicationStatement(statementId).await()
    } catch (e: Throwable) {
      view?.apply {
        setLoading2(false)
        dismissConfirmDialog()
        showTitle(localize(R.string.somethingWentWrongDeletingMedication))
      }
      recordEvent(ApiError(e))
      return
    }
    view?.apply {
      setLoading2(false)
      dismissConfirmDialog()
      navigateUp()
    }
  }

  /**
   * Maps the server fields into editable state and onto the view: displayName to name, doseUnit to
   * status, doseValue to cost, reasonForUse to notes.
   */
  private fun bindStatement(ui: MedicationStatementUi) {
    name = ui.displayName
    status = ui.doseUnit
    cost = ui.doseValue
    notes = ui.reasonForUse
    view?.apply {
      setName(ui.displayName)
      showStatus(ui.doseUnit)
      setCost(ui.doseValue)
      setNotes(ui.reasonForUse)
      // Only the first attachment's thumbnail is used. With one, the image button reads edit;
      // without one, it reads add.
      val thumbnail = ui.attachments?.firstOrNull()?.thumbnail
      if (thumbnail != null) {
        setDosage(thumbnail)
        setFrequency(localize(R.string.editImage))
        hideKeyboard()
      } else {
        setDosage("")
        setFrequency(localize(R.string.addImage))
        showSaved()
      }
      // The toggle offers the opposite of the current status, so an active statement shows "mark
      // inactive".
      if (ui.status == "active") {
        setInstructions(localize(R.string.medicationEditMarkInactiveButton))
      } else {
        setInstructions(localize(R.string.medicationEditMarkActiveButton))
      }
    }
    // Replaces the schedule list with the server's schedulers, dropping any local schedule edits.
    rebuildSchedules(ui.schedulers)
    view?.showPhotoPicker()
  }

  /**
   * If an attachment exists, it is deleted first and then the new file is added. A failed delete
   * stops before uploading. Errors use the update text.
   */
  private suspend fun updateAttachment(attachmentFile: File) {
    val attachments = statement ?: return
    val attachments2 = attachments.attributes.ui.attachments.orEmpty()
    if (attachments2.isEmpty()) {
      addAttachment(attachments.id, attachmentFile, false)
      return
    }
    try {
      repository.deleteMedicationStatementAttachment(attachments2[0].id).await()
    } catch (e: Throwable) {
      showSaveError(false)
      recordEvent(ApiError(e))
      return
    }
    addAttachment(attachments.id, attachmentFile, false)
  }

  /**
   * Builds a patch with only the fields that differ from the loaded record. A null cost is
   * compared and sent as 0.0. With no changes, it skips the patch and goes straight to the image
   * step.
   */
  private suspend fun updateStatement() {
    val statement = statement ?: return
    view?.setSaveLoading(true)
    val patch = MedicationStatementPatch()
    var updated = false
    if (statement.attributes.ui.displayName != name) {
      patch.displayName = name
      updated = true
    }
    if (statement.attributes.ui.doseUnit != status) {
      patch.doseUnit = status
      updated = true
    }
    if (statement.attributes.ui.doseValue != (cost ?: 0.0)) {
      patch.doseValue = cost ?: 0.0
      updated = true
    }
    if (statement.attributes.ui.reasonForUse != notes) {
      patch.reasonForUse = notes
      updated = true
    }
    // The rebuilt payload is compared to the stored list with !=. When they differ, the whole list
    // is sent, not just the changed entries.
    val patchSchedulers = buildSchedulePayload()
    if (statement.attributes.ui.schedulers != patchSchedulers) {
      patch.schedulers = patchSchedulers
      updated = true
    }
    if (!updated) {
      saveAttachmentOrClose()
      return
    }
    val record = Record(patch, statement.id, "medication-statements")
    val request = PatchRequest(record)
    try {
      repository.patchMedicationStatement(statement.id, request).await()
    } catch (e: Throwable) {
      showSaveError(false)
      recordEvent(ApiError(e))
      return
    }
    saveAttachmentOrClose()
  }

  /**
   * Posts the form to the URL the API returned, then moves on to processUpload with the attachment
   * id.
   */
  private suspend fun uploadImage(id: String, uploadUrl: String, requestBody: MultipartBody, isCreation: Boolean) {
    try {
      uploadApi.postByUrl(uploadUrl, requestBody).await()
    } catch (e: Throwable) {
      showSaveError(isCreation)
      recordEvent(ApiError(e))
      return
    }
    processUpload(id, isCreation)
  }

  /**
   * Loads the image with its rotation handled, registers an attachment record with its mime type
   * and file name, uploads the file to the returned URL, then confirms. isCreation defaults to
   * true, which is the create path.
   */
  private suspend fun addAttachment(medicationId: String, attachmentFile: File, isCreation: Boolean = true) {
    val fileInfo = loadRotatedImage(fileRoutines, attachmentFile)
    val attachment = MedicationStatementAttachmentPost(
      fileInfo.mimeType, fileInfo.file.name, medicationId)
    val record = PostRecord("medication-statement-attachments", attachment)
    val request = PostRequest(record)
    // If this gives null, the form is posted without a file part.
    val attachmentBody = fileRoutines.openFileSink(attachmentFile)
    val response = try {
      repository.createMedicationStatementAttachment(request).await()
    } catch (e: Throwable) {
      showSaveError(isCreation)
      recordEvent(ApiError(e))
      return
    }
    // The raw JSON is read by hand. getJSONObject and getString throw JSONException when a key is
    // missing.
    val data = JSONObject(response.string()).getJSONObject("data")
    val id = data.getString("id")
    val uploadUrl = data.getString("upload-url")
    val uploadData = data.getJSONObject("upload-data")
    // The upload form carries every returned field, followed by the file itself.
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    uploadData.keys().forEach { key ->
      builder.addFormDataPart(key, uploadData.getString(key))
    }
    attachmentBody?.let { body ->
      builder.addFormDataPart("file", null, body)
    }
    uploadImage(id, uploadUrl, builder.build(), isCreation)
  }

  /**
   * A day set matching AppConstants.weekdays reads as every day, and one matching businessDays
   * reads as weekdays. Any other set reads as specific days.
   */
  private fun updateRecurrenceLabel(schedule: MedicationScheduleItem) {
    schedule.daysLabel = when {
      schedule.days.hasSameElements(AppConstants.weekdays) -> localize(R.string.medicationRecurrenceEveryDay)
      schedule.days.hasSameElements(AppConstants.businessDays) -> localize(R.string.medicationRecurrenceWeekdays)
      else -> localize(R.string.medicationRecurrenceSpecificDays)
    }
  }

  /**
   * Times can be removed only while a schedule has more than one. The first time is labelled "at"
   * and the rest "and at". With three times, all are removable; with one, it is not.
   */
  private fun updateTimeLabels(schedule: MedicationScheduleItem) {
    val count = schedule.times.count()
    schedule.times.forEachIndexed { index, item ->
      item.canRemove = count > 1
      if (index == 0) {
        item.timeLabel = localize(R.string.medicationScheduleTimeAtTitle)
      } else {
        item.timeLabel = localize(R.string.medicationScheduleTimeAndAtTitle)
      }
    }
  }

  /**
   * Groups schedulers by day set. For example, two Mon/Wed schedulers at 8:00 and 20:00 become one
   * item with two times, and a Friday scheduler becomes a second item. Schedulers whose startAt
   * fails to parse are skipped.
   */
  private fun rebuildSchedules(schedulers: List<MedicationStatementScheduler>) {
    schedules.clear()
    for (scheduler in schedulers) {
      val startAt = scheduler.startAt.parseDateTimeInZoneOrNull(tardis) ?: continue
      // Sorting lets the same days listed in a different order land in the same group.
      val days = scheduler.byday.map { it.parseIcsDayCode() }.sorted()
      // Schedulers on the same days share one schedule item.
      val schedule = schedules.find { it.days == days }
      val time = startAt.toLocalTime()
      if (schedule == null) {
        val addTimeText = localize(R.string.medicationScheduleAddTimeButton)
        val times = arrayListOf(MedicationScheduleTimeItem(
          reminderLabel = localize(R.string.medicationScheduleRemindMeButton),
          schedulerId = scheduler.id,
          sendReminders = scheduler.sendReminder,
          time = time,
          timeLabel = localize(R.string.medicationScheduleTimeAtTitle)
        ))
        val item = MedicationScheduleItem(
          addTimeLabel = addTimeText,
          days = ArrayList(days),
          daysLabel = "",
          times = times
        )
        updateRecurrenceLabel(item)
        updateTimeLabels(item)
        schedules.add(item)
      } else {
        schedule.times.add(MedicationScheduleTimeItem(
          reminderLabel = localize(R.string.medicationScheduleRemindMeButton),
          schedulerId = scheduler.id,
          sendReminders = scheduler.sendReminder,
          time = time,
          timeLabel = localize(R.string.medicationScheduleTimeAtTitle)
        ))
        updateRecurrenceLabel(schedule)
        updateTimeLabels(schedule)
      }
    }
    // Times are sorted only after every scheduler has been read, then relabelled, so the earliest
    // time gets the "at" label.
    for (schedule in schedules) {
      schedule.times.sortBy { it.time }
      updateTimeLabels(schedule)
    }
  }

  /**
   * Emits one scheduler per time, starting on date at that time and carrying its group's day
   * codes. A group with two times gives two entries with the same byday. Returns null if date
   * fails to parse or there are no times.
   */
  private fun buildSchedulePayload(): MutableList<MedicationStatementSchedulerPostOrPatch>? {
    val result = mutableListOf<MedicationStatementSchedulerPostOrPatch>()
    val startDate = date.parseDateOrNull() ?: return null
    for (schedule in schedules) {
      val byday = schedule.days.map { it.toIcsDayCode() }
      for (time in schedule.times) {
        val startAt = startDate.atTime(time.time)
        result.add(MedicationStatementSchedulerPostOrPatch(
          byday = byday,
          id = time.schedulerId,
          sendReminder = time.sendReminders,
          startAt = startAt.formatServerDateTimeInZone(tardis)
        ))
      }
    }
    return result.takeIf { it.isNotEmpty() }
  }

  /**
   * Posts the fields for the individual id from prefs. On success, it uploads the picked image
   * against the new id, or closes if there is none.
   */
  private suspend fun createStatement() {
    view?.setSaveLoading(true)
    val personId = prefs.individualId
    val name = name
    val status = status
    val cost = cost
    val patchSchedulers = buildSchedulePayload()
    // An empty notes string is sent as null.
    val notes = notes.takeIf { it.length > 0 }
    val ui = MedicationStatementUiPost(name, status, cost, notes, patchSchedulers)
    val attributes = MedicationStatementPost(personId, ui)
    val record = PostRecord("medication-statements", attributes)
    val request = PostRequest(record)
    val response = try {
      repository.createMedicationStatement(request).await()
    } catch (e: Throwable) {
      view?.apply {
        setSaveLoading(false)
        showTitle(localize(R.string.somethingWentWrongCreatingMedication))
      }
      recordEvent(ApiError(e))
      return
    }
    val attachmentFile = attachmentFile
    if (attachmentFile != null) {
      addAttachment(response.data.id, attachmentFile)
    } else {
      closeEditor()
    }
  }

  /**
   * Deletes the first attachment of the loaded record. If there is no record, ui, attachment list
   * or attachment, it returns before showing any spinner.
   */
  private suspend fun deleteImage() {
    val statement = statement ?: return
    val ui = statement.attributes?.ui ?: return
    val attachments = ui.attachments ?: return
    val attachment = attachments.firstOrNull() ?: return
    view?.setLoading2(true)
    try {
      repository.deleteMedicationStatementAttachment(attachment.id).await()
    } catch (exception: Throwable) {
      view?.apply {
        setLoading2(false)
        dismissConfirmDialog()
        showTitle(localize(R.string.somethingWentWrongDeletingMedicationImage))
      }
      recordEvent(ApiError(exception))
      return
    }
    view?.setLoading2(false)
    view?.dismissConfirmDialog()
    // Reloads so the image button and thumbnail are bound again without the deleted image.
    statementId?.let { statementId ->
      launch {
        fetchStatement(statementId)
      }
    }
  }

  /**
   * Only remembers the file and shows it. The upload happens when the statement is saved.
   */
  override fun showImage(file: File) {
    attachmentFile = file
    view?.apply {
      setFrequency(localize(R.string.editImage))
      showAttachment(file)
    }
  }

  /**
   * Out-of-range indexes are ignored, and type is not used.
   */
  override fun renderItem(view: ItemBinder<MedicationScheduleItem>, index: Int, type: () -> Int) {
    schedules.getOrNull(index)?.let { view.setItem(it) }
  }

  override fun getItemViewType(index: Int): Int = 1

  override val count: Int get() = schedules.size

  /**
   * Sets time index of schedule type. If either index is out of range, nothing changes. setColor
   * receives the schedule index.
   */
  override fun showReminderTime(time: LocalTime, index: Int, type: Int) {
    schedules.getOrNull(type)?.let { group ->
      group.times?.getOrNull(index)?.let { item ->
        item.time = time
        view?.setColor(type)
      }
    }
  }

  override fun showProgress() {
    view?.onSaveStarted()
  }

  /**
   * Appends a removable time four hours after the schedule's last time in list order, or 13:00
   * when it has none. LocalTime wraps, so a last time of 22:00 gives 02:00.
   */
  override fun showCount(index: Int) {
    schedules.getOrNull(index)?.let { group ->
      val last = group.times.map { it.time }.lastOrNull() ?: LocalTime.of(9, 0)
      val item = MedicationScheduleTimeItem(
        canRemove = true,
        reminderLabel = localize(R.string.medicationScheduleRemindMeButton),
        time = last.plusHours(4),
        timeLabel = localize(R.string.medicationScheduleTimeAndAtTitle)
      )
      group.times.add(item)
      updateTimeLabels(group)
      view?.setColor(index)
    }
  }

  /**
   * Attaches the view on every call, but resets state only on the first call or when statementId
   * changes. For example, coming back with the same id keeps unsaved edits.
   */
  override fun showConfirmDialog(view: MedicationEditView, date: String,
                                 statementId: String?) {
    super.attach(view)
    if (attached && (statementId == this.statementId)) { return }
    this.date = date
    this.statementId = statementId
    statement = null
    attachmentFile = null
    // With an id, it calls showDeleteDialog and loads the record in the background. Without one,
    // it clears every field and the schedule list for a new entry.
    if (statementId != null) {
      view.apply {
        showDeleteDialog()
        launch {
          fetchStatement(statementId)
        }
      }
    } else {
      schedules.clear()
      status = ""
      cost = null
      name = ""
      notes = ""
      view.apply {
        setName("")
        setCost(null)
        showStatus("")
        setDosage("")
        setNotes("")
        showNameError()
        showPhotoPicker()
      }
    }
    attached = true
  }

  /**
   * Toggles one day in the schedule's day set and relabels it. Dropping a day from all seven gives
   * "specific days".
   */
  override fun showScheduleDate(day: DayOfWeek, scheduleIndex: Int) {
    schedules.getOrNull(scheduleIndex)?.let { group ->
      if (group.days.contains(day)) {
        group.days.remove(day)
      } else {
        group.days.add(day)
      }
      updateRecurrenceLabel(group)
      view?.setColor(scheduleIndex)
    }
  }

  /**
   * The save entry point. A blank or whitespace-only name shows an error and stops, even though
   * updateSaveEnabled accepts whitespace. Otherwise it creates when nothing is loaded and patches
   * when a record is.
   */
  override fun refresh() {
    if (name.isBlank()) {
      view?.setNameError(localize(R.string.medicationNameRequiredError))
      return
    }
    if (statement == null) {
      launch {
        createStatement()
      }
    } else {
      launch {
        updateStatement()
      }
    }
  }

  /**
   * The statement is deleted only when the user confirms the dialog.
   */
  override fun onDeleteClicked() {
    view?.showConfirmDialog(localize(R.string.pleaseConfirm),
      localize(R.string.confirmDeleteMedication)) {
      launch {
        deleteStatement()
      }
    }
  }

  /**
   * The same confirm flow, but it deletes the image instead.
   */
  override fun showLoadingIndicator() {
    view?.showConfirmDialog(localize(R.string.pleaseConfirm),
      localize(R.string.confirmDeleteMedicationImage)) {
      launch {
        deleteImage()
      }
    }
  }

  /**
   * Stores the name, clears the name error once it is non-empty, and recomputes whether save is
   * enabled.
   */
  override fun showError(value: String) {
    name = value
    view?.apply {
      if (value.length > 0) {
        setNameError(null)
      }
    }
    updateSaveEnabled()
  }

  /**
   * Appends a schedule for every day with one default time. setRepeatCount gets the size before
   * adding, which is the new item's index.
   */
  override fun onSaveClicked() {
    val schedulePreviousCount = schedules.size
    schedules.add(
      MedicationScheduleItem(
        addTimeLabel = localize(R.string.medicationScheduleAddTimeButton),
        days = ArrayList(AppConstants.weekdays),
        daysLabel = localize(R.string.medicationRecurrenceEveryDay),
        times = arrayListOf(MedicationScheduleTimeItem(
          reminderLabel = localize(R.string.medicationScheduleRemindMeButton),
          timeLabel = localize(R.string.medicationScheduleTimeAtTitle)
        ))
      )
    )
    view?.setRepeatCount(schedulePreviousCount)
  }

  /**
   * Flips the loaded record between active and stopped; any status other than active becomes
   * active. Without a loaded record, nothing happens.
   */
  override fun onNoteChanged() {
    val statement = statement ?: return
    val newStatus = when (statement.attributes.ui.status == "active") {
      true -> "stopped"
      else -> "active"
    }
    launch { setStatus(statement.id, newStatus) }
  }

  /**
   * Removes time value from schedule from, but only when both indexes are valid. Relabelling means
   * a single remaining time can no longer be removed.
   */
  override fun setRange(value: Int, from: Int) {
    schedules.getOrNull(from)?.let { group ->
      if (group.times.isValidIndex(value)) {
        group.times.removeAt(value)
        updateTimeLabels(group)
        view?.setColor(from)
      }
    }
  }

  /**
   * Keeps the value even when it is over the limit. Above 100000.0 the localized error shows the
   * maximum formatted for the current locale; otherwise null clears the error.
   */
  override fun setBudget(value: Double?) {
    cost = value
    var message: String? = null
    if ((value != null) && value > 100000.0) {
      message = localize(R.string.inputValidationAboveMaxError,
        mapOf("max" to formatInt(100000, localeInfo.instance)))
    }
    view?.setStrength(message)
    updateSaveEnabled()
  }

  /**
   * The value is stored as notes.
   */
  override fun showName(value: String) {
    notes = value
  }

  /**
   * The value is stored as status, the dose unit.
   */
  override fun showNotes(value: String) {
    status = value
  }

  /**
   * Sets the reminder flag of one time. Invalid indexes are ignored.
   */
  override fun setTimeRange(value: Int, from: Int, to: Boolean) {
    schedules.getOrNull(from)?.let { group ->
      group.times?.getOrNull(value)?.let { item ->
        item.sendReminders = to
        view?.setColor(from)
      }
    }
  }

  /**
   * Removes a whole schedule. setCount gets the removed index.
   */
  override fun showMessage(index: Int) {
    if (schedules.isValidIndex(index)) {
      schedules.removeAt(index)
      view?.setCount(index)
    }
  }

  /**
   * Orders [MedicationScheduleTimeItem]s by their time.
   */
  class ValueComparator<T> : Comparator<MedicationScheduleTimeItem> {
    override fun compare(
      v1: MedicationScheduleTimeItem,
      v2: MedicationScheduleTimeItem,
    ): Int {
      return compareValues(v1.time, v2.time)
    }
  }

  // Coroutine bodies launched by deleteImageClicked, deleteClicked, setStatus and deleteAttachment.
  private suspend fun deleteImageClickedContinuation() {
    deleteImage()
  }
  private suspend fun deleteClickedContinuation() {
    deleteStatement()
  }
  private suspend fun setStatusContinuation(status: String) {
    statement?.let { setStatus(it.id, status) }
  }

  private suspend fun deleteAttachmentContinuation(status: String) {
    statement?.let { setStatus(it.id, status) }
  }

  companion object
}
