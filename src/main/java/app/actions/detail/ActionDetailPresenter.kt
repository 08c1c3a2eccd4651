/*
 * Drives the detail screen for one tracked action. It loads the record through the CareDbApi,
 * turns its attributes into a summary card, start and stop dates, weekly progress, categories and
 * reminders, and pushes them onto the attached view. attach must run first: it records a
 * page-enter event and launches the fetch, and the loaded record is cached in `action`. The edit,
 * chart and dialog handlers read that cache and do nothing while it is still null. Stopping needs
 * two steps: onStopTrackingClicked only shows a confirm dialog, and onDialogConfirmed sends the
 * stop request, whose returned record is bound again through bindAction.
 */
package app.actions.detail

import org.threeten.bp.LocalDate
import app.api.CareDbApi
import app.data.DataManager
import app.time.DateFormat
import app.summary.SummaryCard
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionAchievement
import com.melmenex.myhealth.models.caredb.ActionCategorySummary
import com.melmenex.myhealth.models.caredb.ActionDay
import com.melmenex.myhealth.models.caredb.ActionReminderTime
import com.melmenex.myhealth.models.caredb.ActionStopRequest
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatFloat
import com.melmenex.myhealth.util.formatPercent
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.formatTime
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseTimeOrNull
import com.centivo.participant.R
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ActionDetailPresenter(
    private val localeInfo: LocaleInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ActionDetailView>(
    dataManager,
    i18n,
    dispatcher,
    Page.ActionDetails
), ActionDetailPresenterContract {

    /**
     * The API is read from the session store once, at construction, and every request in this
     * presenter goes through that instance.
     */
    private val api: CareDbApi = dataManager.sessionStore.careDbApi
    /**
     * Holds the last record bound to the view. It is null until the first fetch succeeds, so the
     * click handlers that read it do nothing before then.
     */
    private var action: Record<Action>? = null

    /**
     * actionId picks the record to load. ownerId is passed unchanged to getActionAsync and may be
     * null.
     */
    override fun attach(view: ActionDetailView, actionId: String, ownerId: String?) {
        super.attach(view)
        recordEvent(PageEnter(Page.ActionDetails, data = actionId))
        // The fetch runs in a coroutine, so attach returns at once and the view is filled in when
        // the response arrives.
        launch { fetchAction(actionId, ownerId) }
    }

    /**
     * Hands the cached id and description to the editor. Nothing opens if no action has loaded
     * yet.
     */
    override fun onEditClicked() {
        action?.let { view?.openEditor(it.id, it.attributes.description) }
    }

    /**
     * Progress is shown before the request is launched, and stopAction hides it on both success
     * and failure. If no action has loaded, nothing happens and the dialog stays open.
     */
    override fun onDialogConfirmed() {
        action?.let {
            view?.setProgressVisible(true)
            launch { stopAction(it.id) }
        }
    }

    /**
     * Only asks for confirmation. The stop request itself waits for onDialogConfirmed.
     */
    override fun onStopTrackingClicked() {
        view?.showConfirmDialog(
            localize(R.string.pleaseConfirm),
            localize(R.string.actionConfirmStop)
        )
    }

    override fun onChartClicked() {
        // Passes the id, description and type string of the cached action to the typed view.
        action?.let { view?.openTypedAction(it.id, it.attributes.description, it.attributes.type) }
    }

    private suspend fun fetchAction(actionId: String, ownerId: String?) {
        // runCatching routes any exception thrown by the request or by await into onFailure, so an
        // error ends in a message and an ApiError event.
        runCatching { api.getActionAsync(actionId, ownerId).await() }
            .onSuccess {
                action = it.data
                bindAction(it.data)
            }
            .onFailure {
                // On failure the cached action is left as it was, so before any successful load
                // the click handlers stay inert.
                view?.showMessage(localize(R.string.somethingWentWrongLoadingAction))
                recordEvent(ApiError(it))
            }
    }

    /**
     * Rebuilds every part of the screen from one record. It serves both the first load and the
     * response to a stop request.
     */
    private fun bindAction(action: Record<Action>) {
        this.action = action
        view?.setName(action.attributes.description)
        // The header action is hidden for "achieve" actions and shown for every other type.
        view?.setHeaderActionVisible(action.attributes.type != "achieve")

        // Stays true unless bindStopDate reports a stop date that is today or earlier.
        var trackingOngoing = true
        val completion = buildCompletion(action.attributes)
        // The date binders run before the week logic, so the card already carries its start and
        // end labels when it is passed on.
        bindStartDate(action.attributes.startDate, completion)
        bindStopDate(action.attributes.stopDate, completion).let {
            if (!it) trackingOngoing = false
        }

        if (listOf("able", "achieve").contains(action.attributes.type)) {
            // Applies to "able" and "achieve" actions only. A null completion counts as 0 and
            // skips the refresh. For example, 100 triggers it and 99 does not.
            if ((action.attributes.allTimeCompletion?.toInt() ?: 0) >= 100) {
                view?.refreshCompletion()
            }
        }

        if (trackingOngoing) {
            // Only the first dailyAchievements entry is treated as the latest week. When that
            // entry is missing, the start date is empty, which never matches the formatted week
            // start and so takes the week-of branch.
            val currentWeek = action.attributes.dailyAchievements.getOrNull(0)
            val startDate = currentWeek?.startOfWeek ?: ""
            // The two weeks are compared as text: the local week start is formatted with
            // formatServerDate and matched against the server's startOfWeek string.
            val startOfWeek = LocalDate.now().atStartOfWeek()

            // If the entry is not for the current week, display the week's start date
            val bottomTitle = if (startDate != startOfWeek.formatServerDate()) {
                // The week-of date is formatted without the year, in the user's locale. It becomes
                // empty when the server date does not parse.
                localize(R.string.actionProgressWeekOf, mapOf("date" to (startDate.parseDateOrNull()?.formatDate(DateFormat.DateMediumNoYear, localeInfo.instance) ?: "")))
            } else {
                localize(R.string.actionProgressThisWeek)
            }

            // This title is set only while tracking goes on. The ended branch below writes its own
            // bottom title.
            completion.bottomTitle = bottomTitle
            bindAchievements(action.attributes, completion)
            view?.showStopTrackingButton()
        } else {
            // Once tracking has ended, no weekly figures are written. Achievement and completion
            // cards show all-time progress instead, and other card types get a null bottom title.
            when (completion) {
                is SummaryCard.AchievementSummary -> {
                    completion.bottomTitle = localize(R.string.actionAllTimeProgress)
                    val progress = action.attributes.allTimeProgress
                    val possibleProgress = action.attributes.allTimePossibleProgress
                    // Both all-time counts are needed for the x-of-y text. If either is null, the
                    // not-enough-data label is shown instead. For example, progress 12 and
                    // possible 20 give x=12 and y=20.
                    if (progress != null && possibleProgress != null) {
                        completion.allTimeCompletedText = localize(
                            R.string.xOfYActionsCompleted,
                            mapOf("x" to progress.toString(), "y" to possibleProgress.toString())
                        )
                        val allTimeExtras = action.attributes.allTimeExtras
                        if (allTimeExtras != null) {
                            // The singular text is used only when the extras count equals 1. Zero
                            // and larger counts take the plural string.
                            completion.allTimeExtrasText = if (allTimeExtras == 1) {
                                localize(R.string.actionsExtraSingular, mapOf("count" to allTimeExtras.toInt().toString()))
                            } else {
                                localize(R.string.actionsExtraPlural, mapOf("count" to allTimeExtras.toInt().toString()))
                            }
                        }
                    } else {
                        completion.notEnoughDataLabel = localize(R.string.notEnoughDataToCalculate)
                    }
                }
                is SummaryCard.CompletionSummary -> {
                    completion.bottomTitle = localize(R.string.actionAllTimeProgress)
                    val progress = action.attributes.allTimeProgress
                    val possibleProgress = action.attributes.allTimePossibleProgress
                    // Same rule as the achievement branch: both counts are needed, or else the
                    // not-enough-data label is set.
                    if (progress != null && possibleProgress != null) {
                        completion.allTimeCompletedText = localize(
                            R.string.xOfYActionsCompleted,
                            mapOf("x" to progress.toString(), "y" to possibleProgress.toString())
                        )
                        val allTimeExtras = action.attributes.allTimeExtras
                        if (allTimeExtras != null) {
                            completion.allTimeExtrasText = if (allTimeExtras == 1) {
                                localize(R.string.actionsExtraSingular, mapOf("count" to allTimeExtras.toInt().toString()))
                            } else {
                                localize(R.string.actionsExtraPlural, mapOf("count" to allTimeExtras.toInt().toString()))
                            }
                        }
                    } else {
                        completion.notEnoughDataLabel = localize(R.string.notEnoughDataToCalculate)
                    }
                }
                else -> completion.bottomTitle = null
            }
            // The stop button is hidden because the stop date is already today or earlier.
            view?.hideStopTrackingButton()
        }
        // The card goes to the view only after every binder has written to it.
        view?.setCompletion(completion)
        bindCategories(action.attributes.categories)
        bindReminders(action.attributes.reminderDays, action.attributes.reminderTimes)
    }

    /**
     * Picks the card type from the action's type string. "able", "scale" and "value" get their own
     * cards, and any other type, including "achieve", becomes an AchievementSummary. A missing
     * all-time completion becomes -1 with empty text, and the not-enough-data label is set then
     * and only then.
     */
    private fun buildCompletion(action: Action) = when (action.type) {
        "able" -> SummaryCard.CompletionSummary(
            completion = action.allTimeCompletion ?: -1,
            completionText = action.allTimeCompletion?.let { formatPercent(it) } ?: "",
            yesText = action.allTimeAbleYesPct?.let { formatPercent(it) } ?: "",
            noText = action.allTimeAbleNoPct?.let { formatPercent(it) } ?: "",
            notEnoughDataLabel = if (action.allTimeCompletion == null) {
                localize(R.string.notEnoughDataToCalculate)
            } else {
                ""
            },
            headerCompletionLabel = localize(R.string.actionAllTimeCompletion)
        )
        "scale" -> SummaryCard.ScaleSummary(
            stronglyAgreePct = action.allTimeScaleStronglyAgreePct ?: 0,
            stronglyAgreePctText = action.allTimeScaleStronglyAgreePct?.let { formatPercent(it) } ?: "",
            agreePct = action.allTimeScaleAgreePct ?: 0,
            agreePctText = action.allTimeScaleAgreePct?.let { formatPercent(it) } ?: "",
            neutralPct = action.allTimeScaleNeutralPct ?: 0,
            neutralPctText = action.allTimeScaleNeutralPct?.let { formatPercent(it) } ?: "",
            disagreePct = action.allTimeScaleDisagreePct ?: 0,
            disagreePctText = action.allTimeScaleDisagreePct?.let { formatPercent(it) } ?: "",
            stronglyDisagreePct = action.allTimeScaleStronglyDisagreePct ?: 0,
            stronglyDisagreePctText = action.allTimeScaleStronglyDisagreePct?.let { formatPercent(it) } ?: "",
            unansweredPct = action.allTimeScaleUnansweredPct ?: 0,
            unansweredPctText = action.allTimeScaleUnansweredPct?.let { formatPercent(it) } ?: "",
            headerCompletionLabel = localize(R.string.actionAllTimeCompletion)
        )
        "value" -> SummaryCard.ValueSummary(
            valueText = action.allTimeValueTotal?.let { formatFloat(it, localeInfo.instance) } ?: "",
            headerCompletionLabel = localize(R.string.actionAllTimeProgress)
        )
        else -> SummaryCard.AchievementSummary(
            completion = action.allTimeCompletion ?: -1,
            completionText = action.allTimeCompletion?.let { formatPercent(it) } ?: "",
            notEnoughDataLabel = if (action.allTimeCompletion == null) {
                localize(R.string.notEnoughDataToCalculate)
            } else {
                ""
            },
            headerCompletionLabel = localize(R.string.actionAllTimeCompletion)
        )
    }

    private fun bindStartDate(startDate: String, card: SummaryCard) {
        // A start date after today reads as "starts on", and today or earlier as "started". An
        // unparseable date keeps the "started" label with a not-available value.
        val date = startDate.parseDateOrNull()
        if (date != null) {
            card.startLabel = if (date.isAfter(LocalDate.now())) {
                localize(R.string.actionStartsOn)
            } else {
                localize(R.string.actionStarted)
            }
            card.start = date.formatDate(DateFormat.DateMedium, localeInfo.instance)
        } else {
            card.startLabel = localize(R.string.actionStarted)
            card.start = localize(R.string.notAvailableAbbr)
        }
    }

    /**
     * Fills the end label and date, and returns false only when a stop date parses and either the
     * isBefore or the isEqual check against LocalDate.now() holds.
     */
    private fun bindStopDate(stopDate: String?, card: SummaryCard): Boolean {
        var isActionInProgress = true
        // A null stop date and one that fails to parse are handled alike: the action counts as in
        // progress and has no end date. A stop date equal to today already marks it as ended, and
        // tomorrow's reads "ends on".
        val date = stopDate?.parseDateOrNull()
        if (date != null) {
            val today = LocalDate.now()
            if (date.isBefore(today) || date.isEqual(today)) {
                card.endLabel = localize(R.string.actionEnded)
                isActionInProgress = false
            } else {
                card.endLabel = localize(R.string.actionEndsOn)
            }
            card.end = date.formatDate(DateFormat.DateMedium, localeInfo.instance)
        } else {
            card.endLabel = localize(R.string.actionEndsOn)
            card.end = localize(R.string.actionNoEndDate)
        }
        return isActionInProgress
    }

    /**
     * Writes this week's figures into the card. For scale cards, this week's raw counts are set
     * beside the all-time percentages set in buildCompletion.
     */
    private fun bindAchievements(action: Action, card: SummaryCard) {
        // Only the first week entry is counted. With no entry, every count below is 0.
        val currentWeek = action.dailyAchievements.getOrNull(0)?.achievements

        val weeklyGoal = action.numDaysPerWeek
        val achievedCount = currentWeek?.count() { it.achieved } ?: 0
        // completed is capped at the goal, so remaining never drops below zero, and any surplus is
        // reported as extras instead. For example, a goal of 5 with 7 achieved days gives
        // completed 5, remaining 0 and 2 extras.
        val completed = min(achievedCount, weeklyGoal)
        val remaining = weeklyGoal - completed

        when (card) {
            is SummaryCard.AchievementSummary -> {
                card.weeklyCompletedText = if (completed == 1) {
                    localize(R.string.actionsCompletedSingular, mapOf("count" to completed.toString()))
                } else {
                    localize(R.string.actionsCompletedPlural, mapOf("count" to completed.toString()))
                }
                card.weeklyCompletedCount = completed
                card.weeklyGoalCount = weeklyGoal
                card.weeklyRemainingText = if (remaining == 1) {
                    localize(R.string.actionsRemainingSingular, mapOf("count" to remaining.toString()))
                } else {
                    localize(R.string.actionsRemainingPlural, mapOf("count" to remaining.toString()))
                }
                // Meeting the goal exactly is enough for a refresh. Extras are set only when the
                // goal is exceeded.
                if (achievedCount >= weeklyGoal) {
                    view?.refreshCompletion()
                }
                if (achievedCount > weeklyGoal) {
                    val weeklyExtras = achievedCount - weeklyGoal
                    card.weeklyExtrasCount = weeklyExtras
                    card.weeklyExtrasText = if (weeklyExtras == 1) {
                        localize(R.string.actionsExtraSingular, mapOf("count" to weeklyExtras.toString()))
                    } else {
                        localize(R.string.actionsExtraPlural, mapOf("count" to weeklyExtras.toString()))
                    }
                }
            }
            is SummaryCard.ValueSummary -> {
                // Entries without a value count as 0.0. For example, values 2.5, null and 1.0 sum
                // to 3.5.
                val weeklyValue = (currentWeek?.map{ it.value ?: 0.0 }?.sum() ?: 0.0)
                card.bottomValueText = weeklyValue.formatDecimal()
            }
            is SummaryCard.ScaleSummary -> {
                // Counts match the exact scale string, so "agree" does not also count
                // "strongly-agree" entries.
                card.stronglyAgreeCount = countAchievements(currentWeek, "strongly-agree")
                card.agreeCount = countAchievements(currentWeek, "agree")
                card.neutralCount = countAchievements(currentWeek, "neutral")
                card.disagreeCount = countAchievements(currentWeek, "disagree")
                card.stronglyDisagreeCount = countAchievements(currentWeek, "strongly-disagree")
            }
            is SummaryCard.CompletionSummary -> {
                card.weeklyCompletedText = if (completed == 1) {
                    localize(R.string.actionsCompletedSingular, mapOf("count" to completed.toString()))
                } else {
                    localize(R.string.actionsCompletedPlural, mapOf("count" to completed.toString()))
                }
                card.weeklyCompletedCount = completed
                card.weeklyGoalCount = weeklyGoal
                card.weeklyRemainingText = if (remaining == 1) {
                    localize(R.string.actionsRemainingSingular, mapOf("count" to remaining.toString()))
                } else {
                    localize(R.string.actionsRemainingPlural, mapOf("count" to remaining.toString()))
                }
                if (achievedCount >= weeklyGoal) {
                    view?.refreshCompletion()
                }
                if (achievedCount > weeklyGoal) {
                    val weeklyExtras = achievedCount - weeklyGoal
                    card.weeklyExtrasCount = weeklyExtras
                    card.weeklyExtrasText = if (weeklyExtras == 1) {
                        localize(R.string.actionsExtraSingular, mapOf("count" to weeklyExtras.toString()))
                    } else {
                        localize(R.string.actionsExtraPlural, mapOf("count" to weeklyExtras.toString()))
                    }
                }
            }
        }
    }

    private fun countAchievements(list: List<ActionAchievement>?, scaleValue: String): Int {
        // Returns 0 when there is no current-week list.
        return list?.count { (it.scaleValue) == scaleValue } ?: 0
    }

    private fun bindCategories(categories: List<ActionCategorySummary>) {
        view?.setCategoriesTitle(
            if (categories.size == 1) {
                localize(R.string.actionCategory)
            } else {
                localize(R.string.actionCategories)
            }
        )
        view?.showCategories(
            categories.map {
                // Names that categoryIcon does not list get the general icon.
                Category(it.displayName, categoryIcon(it.name))
            }
        )
    }

    private fun bindReminders(days: List<ActionDay>, times: List<ActionReminderTime>) {
        // The reminders card is shown only when at least one day is set; times alone do not show
        // it. Each label uses the singular form only for exactly one entry.
        if (days.isNotEmpty()) {
            view?.setRemindersTitle(
                if (days.size == 1) {
                    localize(R.string.actionReminder)
                } else {
                    localize(R.string.actionReminders)
                }
            )
            view?.setReminderDaysLabel(
                if (days.size == 1) {
                    localize(R.string.actionsReminderDaysSingular)
                } else {
                    localize(R.string.actionsReminderDaysPlural)
                }
            )
            view?.setReminderDays(
                days.joinToString(", ") {
                    // Days are joined as short names in list order, separated by a comma and a
                    // space.
                    this.dayShortName(it.value)
                }
            )
            view?.setReminderTimes(
                times.joinToString(", ") {
                    // A time that fails to parse adds an empty piece, which leaves an empty slot
                    // between the separators.
                    this.formatReminderTime(it.time)
                }
            )
            view?.setReminderTimesLabel(
                if (times.size == 1) {
                    localize(R.string.actionsReminderTimesSingular)
                } else {
                    localize(R.string.actionsReminderTimesPlural)
                }
            )
            view?.showRemindersCard()
        } else {
            view?.hideRemindersCard()
        }
    }

    /**
     * Maps the category name from the server to a drawable. Any name not listed uses the general
     * icon.
     */
    private fun categoryIcon(category: String): Int {
        return when (category) {
            "activity" -> R.drawable.ic_thumb_activity
            "nutrition" -> R.drawable.ic_thumb_nutrition
            "sleep" -> R.drawable.ic_thumb_sleep
            "stress" -> R.drawable.ic_thumb_stress
            else -> R.drawable.ic_thumb_general
        }
    }

    // Any value outside 1..6 falls back to Saturday
    private fun dayShortName(day: Int): String = when (day) {
        1 -> localize(R.string.dayShortSunday)
        2 -> localize(R.string.dayShortMonday)
        3 -> localize(R.string.dayShortTuesday)
        4 -> localize(R.string.dayShortWednesday)
        5 -> localize(R.string.dayShortThursday)
        6 -> localize(R.string.dayShortFriday)
        else -> localize(R.string.dayShortSaturday)
    }

    private fun formatReminderTime(time: String): String {
        // Parses the reminder time and formats it for the user's locale, or returns empty text
        // when parsing fails.
        return time.parseTimeOrNull()?.formatTime(DateFormat.Time, localeInfo.instance) ?: ""
    }

    /**
     * Progress and the dialog are cleared on both outcomes. On success, the returned record
     * replaces the cache through bindAction, which takes the ended path when its stop date is
     * today or earlier. The request is sent as a default ActionStopRequest.
     */
    private suspend fun stopAction(actionId: String) {
        runCatching { api.stopAction(actionId, ActionStopRequest()).await() }
            .onSuccess {
                view?.setProgressVisible(false)
                view?.dismissDialog()
                bindAction(it.data)
            }
            .onFailure {
                view?.setProgressVisible(false)
                view?.dismissDialog()
                view?.showMessage(localize(R.string.somethingWentWrongUpdatingAction))
                recordEvent(ApiError(it))
            }
    }
}
