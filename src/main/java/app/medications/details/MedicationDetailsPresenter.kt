/*
 * Loads one medication statement for a chosen date along with the weekly dose summary, and records
 * or flips that date's dose. saveMeal attaches the view, stores the ids and the date, then fetches
 * the statement and the week. showStatement picks the scheduler for the date and the dose already
 * recorded for it, and these two values decide which controls appear. Take, skip and flip each
 * send a request and, on success, reload both the statement and the week. The pager only moves
 * startOfWeek and fetches the summary again; date keeps the value saveMeal gave it.
 */
package app.medications.details

import app.api.CareDbApi
import app.data.DataManager
import app.medications.findTakenOn
import app.medications.formatUiDosage
import app.time.Clock
import app.time.DateFormat
import com.centivo.participant.R
import com.melmenex.myhealth.models.caredb.MedicationSchedulerTakeRequest
import com.melmenex.myhealth.models.caredb.MedicationSchedulerTaken
import com.melmenex.myhealth.models.caredb.MedicationStatementScheduler
import com.melmenex.myhealth.models.caredb.MedicationStatementTakenRequest
import com.melmenex.myhealth.models.caredb.MedicationStatementUi
import com.melmenex.myhealth.models.caredb.MedicationTakenPatch
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.formatWeekRange
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * One medication statement on one date: what it is, the dose due that day (take, skip, or flip a
 * recorded dose between taken and skipped), and the week's counts, week by week.
 */
class MedicationDetailsPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SaveMealView>(dataManager, i18n, dispatcher), MedicationDetailsActions {

    /**
     * Every read and write in this presenter goes through this API.
     */
    private val api: CareDbApi = dataManager.sessionStore.careDbApi

    private var statementId = ""
    private var dateText = ""
    private var schedulerId: String? = null
    private var date: LocalDate = tardis.today()
    /**
     * Always a Sunday once saveMeal has run, because the pager moves it only by whole weeks.
     */
    private var startOfWeek: LocalDate = date
    /**
     * Null until the first statement fetch succeeds, so until then hideDialog returns without
     * doing anything.
     */
    private var statement: MedicationStatementUi? = null

    // The scheduler whose dose is due on the date, and the dose recorded for it that day
    private var scheduler: MedicationStatementScheduler? = null
    private var taken: MedicationSchedulerTaken? = null

    /**
     * Must run before the other actions, because it attaches the view and sets the ids they use.
     */
    override fun saveMeal(view: SaveMealView, statementId: String, dateText: String, schedulerId: String?) {
        attach(view)
        this.statementId = statementId
        this.dateText = dateText
        this.schedulerId = schedulerId
        // A dateText that cannot be parsed, such as "not-a-date", falls back to today.
        date = dateText.parseDateOrNull() ?: tardis.today()
        // A Wednesday maps to the Sunday three days earlier, and a Sunday maps to itself.
        startOfWeek = sundayOnOrBefore(date)
        // The statement and the week are fetched one after the other in a single coroutine.
        launch {
            fetchStatement()
            fetchWeek()
        }
    }

    /** Header action: edit the statement. */
    override fun refresh() {
        view?.showItemMessage(dateText, statementId)
    }

    /** History button. */
    override fun showProgress() {
        view?.showItems()
    }

    /** Pager: next week. */
    override fun showItems() {
        // Only the weekly summary is fetched again; the statement and the dose for the date stay
        // as they are.
        startOfWeek = startOfWeek.plusWeeks(1)
        launch { fetchWeek() }
    }

    /** Pager: previous week. */
    override fun dismissDialog() {
        startOfWeek = startOfWeek.minusWeeks(1)
        launch { fetchWeek() }
    }

    /** Take: asks when the dose was taken, then records it. */
    override fun hideDialog() {
        val name = statement?.displayName ?: return
        // The view receives the scheduled time, which is null when no scheduler matched the date,
        // and calls back with the time the user chose.
        view?.showItemDetails(name, scheduledTime()) { time ->
            launch { record(STATUS_TAKEN, time) }
        }
    }

    /** Skip: records the dose as skipped at its scheduled time. */
    override fun showDialog() {
        // With no scheduler, or a recurrence that cannot be parsed, the current time with seconds
        // zeroed is used.
        launch { record(STATUS_SKIPPED, scheduledTime() ?: tardis.now(zeroSeconds = true).toLocalTime()) }
    }

    /** Turns the recorded dose of the day from taken to skipped or back. */
    override fun close() {
        // Only a dose already recorded for the date can be flipped. TAKEN becomes SKIPPED, and any
        // other status becomes TAKEN.
        val dose = taken ?: return
        val status = if (dose.status == STATUS_TAKEN) STATUS_SKIPPED else STATUS_TAKEN
        view?.setLoading(true)
        launch {
            val result = runCatching {
                api.patchMedicationTaken(dose.id, PatchRequest(Record(
                    attributes = MedicationTakenPatch(status = status), id = dose.id, type = "medication-taken-medications"
                ))).await()
            }
            // Loading is turned off before the outcome is handled, so the reload runs with the
            // indicator already off.
            view?.setLoading(false)
            result.onSuccess { reload() }
                .onFailure { view?.showGenericError(localize(R.string.genericErrorContextMedicationTaken)) }
        }
    }

    private suspend fun record(status: String, time: LocalTime) {
        // Uses the date being shown, not today, combined with the chosen time. For example, 08:30
        // is sent as 08:30 on that date in the clock's zone.
        val takenAt = date.atTime(time).formatServerDateTimeInZone(tardis)
        val dose = scheduler
        // Take and skip turn different loading flags on the view on and off.
        val loading: (Boolean) -> Unit = if (status == STATUS_TAKEN) { it -> view?.setSaveEnabled(it) } else { it -> view?.setSaveVisible(it) }
        loading(true)
        val result = runCatching {
            // A dose tied to a scheduler goes to the scheduler endpoint; otherwise the statement
            // itself is marked.
            if (dose != null) {
                api.takeMedicationSchedulerDose(dose.id, MedicationSchedulerTakeRequest(status, takenAt, tardis.timeZoneId())).await()
            } else {
                api.takeMedicationStatement(statementId, MedicationStatementTakenRequest(status, takenAt, tardis.timeZoneId())).await()
            }
        }
        loading(false)
        result.onSuccess { reload() }
            .onFailure { view?.showGenericError(localize(R.string.genericErrorContextMedicationTaken)) }
    }

    private suspend fun reload() {
        // The statement comes first so that scheduler and taken are up to date, then the week
        // counts are fetched.
        fetchStatement()
        fetchWeek()
    }

    private suspend fun fetchStatement() {
        view?.showLoading()
        val result = runCatching {
            // Scheduler details are requested for the shown date, so the recurrence and recorded
            // doses match that date.
            api.getMedicationAsync(statementId, showSchedulerDetailsForDate = date.formatDate(DateFormat.ServerDate)).await()
        }
        view?.hideLoading()
        result.onSuccess { showStatement(it.data.attributes.ui) }
            .onFailure { view?.showGenericError(localize(R.string.genericErrorContextMedicationDetails)) }
    }

    private suspend fun fetchWeek() {
        // The range label is set before the request, so it changes even when the fetch fails.
        view?.showMessage(startOfWeek.formatWeekRange(localeInfo.instance))
        val result = runCatching {
            api.getMedicationStatementWeeklySummary(statementId, startOfWeek.formatDate(DateFormat.ServerDate)).await()
        }
        result.onSuccess { summary ->
            view?.showTitle(localize(R.string.medicationDetailsTakenCount, mapOf("count" to summary.takenCount.toString())))
            // Missed and skipped doses are counted together. For example, 2 missed and 1 skipped
            // show as 3.
            view?.showSubtitle(localize(R.string.medicationDetailsMissedCount, mapOf("count" to (summary.missedCount + summary.skippedCount).toString())))
            view?.showTitleText(localize(R.string.medicationDetailsTotalCount, mapOf("count" to summary.scheduledDosesCount.toString())))
        }.onFailure {
            // On failure all three counts are blanked, so figures from the previous week do not
            // stay on screen.
            view?.showTitle("")
            view?.showSubtitle("")
            view?.showTitleText("")
        }
    }

    private fun showStatement(ui: MedicationStatementUi) {
        statement = ui
        val locale = localeInfo.instance
        view?.setName(ui.displayName)
        view?.showDosage(formatUiDosage(ui))
        view?.showItemName(ui.attachments?.firstOrNull()?.thumbnail ?: "")
        view?.setNotes(ui.displayDescription)
        view?.showSavedMessage(localize(R.string.medicationDetailsAddedByLabel))
        // Joins whichever name parts are present; if only the first name exists, it appears alone.
        view?.showAddedByValue(listOfNotNull(ui.createdBy?.firstName, ui.createdBy?.lastName).joinToString(" ").trim())
        view?.showSaveButtonText(localize(R.string.medicationDetailsRemindersLabel))
        // Reminders show as on when at least one scheduler sends them.
        view?.showRemindersValue(localize(if (ui.schedulers.any { it.sendReminder }) R.string.medicationDetailsRemindersOn else R.string.medicationDetailsRemindersOff))

        // Takes the earliest start time that can be parsed across all schedulers; if none can be
        // parsed, the button is hidden.
        val started = ui.schedulers.mapNotNull { it.startAt.parseDateTimeInZoneOrNull(tardis) }.minOrNull()
        if (started != null) {
            view?.showErrorDetail(localize(R.string.medicationDetailsStartedLabel), started.formatDateTime(DateFormat.DateMedium, locale))
        } else {
            view?.hideSaveButton()
        }

        // The dose of the day: the scheduler asked for, else the first one due on the date
        scheduler = ui.schedulers.firstOrNull { it.id == schedulerId }
            ?: ui.schedulers.firstOrNull { it.recurrence?.parseDateTimeInZoneOrNull(tardis)?.toLocalDate() == date }
        taken = scheduler?.let { findTakenOn(it, date, tardis) }
        // The time is blank when no scheduler was chosen or its recurrence cannot be parsed.
        view?.showTime(scheduledAt()?.formatDateTime(DateFormat.Time, locale) ?: "")

        val dose = taken
        if (dose == null) {
            view?.showTakeButton()
            if (scheduler != null) view?.showSaved() else view?.showDone()
            view?.showKeyboard()
        } else {
            view?.clearInputs()
            view?.showDone()
            // The label offers the opposite of the recorded status, matching how close() flips it.
            view?.showLabel(localize(if (dose.status == STATUS_TAKEN) R.string.medicationDetailsMarkSkippedButton else R.string.medicationDetailsMarkTakenButton))
        }

        val lastTaken = ui.lastTakenAt?.parseDateTimeInZoneOrNull(tardis)
        // Both the label and the value are null when there is no parsable last-taken time.
        view?.showCategory(lastTaken?.let { localize(R.string.medicationDetailsLastTakenLabel) })
        view?.showDialogTitle(lastTaken?.formatDateTime(DateFormat.DatetimeMedium, locale))
        // Next due comes only from the scheduler chosen for the date, not from all of them.
        val nextDue = scheduler?.nextDueAt?.parseDateTimeInZoneOrNull(tardis)
        view?.showNextDueLabel(nextDue?.let { localize(R.string.medicationDetailsNextDueLabel) })
        view?.showNextDue(nextDue?.formatDateTime(DateFormat.DatetimeMedium, locale))
    }

    private fun scheduledAt() = scheduler?.recurrence?.parseDateTimeInZoneOrNull(tardis)

    private fun scheduledTime(): LocalTime? = scheduledAt()?.toLocalTime()

    /**
     * Steps back one day at a time, so it takes at most six steps.
     */
    private fun sundayOnOrBefore(day: LocalDate): LocalDate {
        var start = day
        while (start.dayOfWeek != DayOfWeek.SUNDAY) start = start.minusDays(1)
        return start
    }

    companion object {
        /**
         * These status strings are sent to the server and compared with the status of the recorded
         * dose.
         */
        const val STATUS_TAKEN = "TAKEN"
        const val STATUS_SKIPPED = "SKIPPED"
    }
}
