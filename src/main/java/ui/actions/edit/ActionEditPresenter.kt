/*
 * Loads one care action, turns its reminder data into editable reminder groups, lets the view
 * change days and times, and saves the result as a patch. attach stores the id and name and then
 * fetches the action. The fetch rebuilds reminderGroups, the one list that count and renderItem
 * read and that every edit handler changes in place. Each handler finds its group by index,
 * ignores indices out of range, refreshes labels and tells the view about that position.
 * saveClicked flattens the groups into schedulers and patches the action.
 */
package ui.actions.edit

import app.actionreminder.ActionReminderTimeItem
import app.actionreminder.ReminderGroup
import app.actionreminder.toActionReminderSchedulers
import app.data.DataManager
import app.time.Clock
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionReminderScheduler
import com.melmenex.myhealth.models.caredb.PatchAction
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.AppConstants
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.hasSameElements
import com.melmenex.myhealth.util.isValidIndex
import com.melmenex.myhealth.util.launchWithSelf
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.melmenex.myhealth.util.parseIcsDayCode
import com.melmenex.myhealth.util.parseTimeOrNull
import com.melmenex.myhealth.util.toDayOfWeek
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime

/**
 * tardis supplies the zone used to read scheduler start times and the date used to build new
 * schedulers.
 */
class ActionEditPresenter(
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ActionEditView>(dataManager, i18n, dispatcher),
    ActionEditPresenterContract {

    // region API
    private val api = dataManager.sessionStore.careDbApi
    // endregion

    // region State
    private var actionId = ""
    /**
     * Sent as the description on save; setName changes it, the fetch does not.
     */
    private var actionName = ""
    /**
     * Holds the last fetched record; the save request is built from actionId, actionName and the
     * groups instead.
     */
    private var action: Record<Action>? = null
    /**
     * Positions in this list are both the group indices the view passes in and the adapter
     * positions it is told about.
     */
    private val reminderGroups = mutableListOf<ReminderGroup>()
    // endregion

    override val count: Int get() = reminderGroups.count()
    override fun getItemViewType(position: Int) = 1

    // region Helpers
    private fun rebuildReminderGroups(action: Action) {
        // Cleared first so that a repeated fetch replaces the groups instead of appending to them.
        reminderGroups.clear()

        val hasSchedulers = action.reminderSchedulers.isNotEmpty()
        val hasDays = action.reminderDays.isNotEmpty()
        val hasTimes = action.reminderTimes.isNotEmpty()

        // The day and time lists are used only when there are no schedulers and both lists are
        // non-empty. Every other case falls to the scheduler branch, so an action with no
        // schedulers and one empty list yields no groups.
        if (!hasSchedulers && hasDays && hasTimes) {
            // Single group built from reminderDays + reminderTimes
            val hasMultipleTimes = action.reminderTimes.size > 1
            // Times that fail to parse are dropped, so the group can hold fewer items than
            // reminderTimes. canRemove and the labels set here are recomputed by the final loop.
            val timeItems = action.reminderTimes.mapNotNull { dto ->
                val localTime = dto.time.parseTimeOrNull() ?: return@mapNotNull null
                ActionReminderTimeItem(
                    time = localTime,
                    canRemove = hasMultipleTimes,
                    timeLabel = localize(R.string.actionReminderTimeAtTitle)
                )
            }
            val days = action.reminderDays.mapNotNull { it.toDayOfWeek() }
            val group = ReminderGroup(
                addTimeLabel = localize(R.string.medicationScheduleAddTimeButton),
                recurrenceLabel = "",
                days = days.toMutableList(),
                times = timeItems.toMutableList()
            )
            updateRecurrenceLabel(group)
            reminderGroups.add(group)
        } else {
            // One group per set of days, built from the schedulers
            action.reminderSchedulers.forEach { scheduler ->
                val startAt = scheduler.startAt.parseDateTimeInZoneOrNull(tardis) ?: return@forEach
                val localTime = startAt.toLocalTime()
                val days = scheduler.byday.mapNotNull { dayCode -> dayCode.parseIcsDayCode() }

                // Groups are matched by list equality, which depends on order: byday [MO, WE] and
                // [WE, MO] form two separate groups.
                val existingGroup = reminderGroups.find { it.days == days }
                if (existingGroup != null) {
                    existingGroup.times.add(
                        ActionReminderTimeItem(
                            time = localTime,
                            schedulerId = scheduler.id,
                            timeLabel = localize(R.string.actionReminderTimeAtTitle)
                        )
                    )
                    updateRecurrenceLabel(existingGroup)
                    updateTimeLabels(existingGroup)
                } else {
                    val group = ReminderGroup(
                        addTimeLabel = localize(R.string.actionReminderAddTimeButton),
                        recurrenceLabel = "",
                        days = days.toMutableList(),
                        times = mutableListOf(
                            ActionReminderTimeItem(
                                time = localTime,
                                schedulerId = scheduler.id,
                                timeLabel = localize(R.string.actionReminderTimeAtTitle)
                            )
                        )
                    )
                    updateRecurrenceLabel(group)
                    updateTimeLabels(group)
                    reminderGroups.add(group)
                }
            }
        }

        // Schedulers can arrive in any order, so each group's times are sorted ascending only
        // after every scheduler has been placed, and the labels then follow the sorted order.
        reminderGroups.forEach { group ->
            if (group.times.size > 1) group.times.sortWith { a, b -> compareValues(a.time, b.time) }
            updateTimeLabels(group)
        }

        // The whole list is redrawn because this pass may add, drop or reorder any number of
        // groups.
        view?.refreshReminders()
    }

    private fun buildSchedulers(): List<ActionReminderScheduler> {
        val today = tardis.today()
        return reminderGroups.flatMap { group ->
            group.toActionReminderSchedulers(today, tardis)
        }
    }
    // endregion

    // region API Calls
    private suspend fun fetchAction(id: String) {
        // Only the network call is inside runCatching. A failure shows a load error and records an
        // ApiError, and the existing groups stay as they are.
        runCatching {
            api.getActionAsync(id).await()
        }.onSuccess { response ->
            action = response.data
            rebuildReminderGroups(response.data.attributes)
        }.onFailure { error ->
            view?.showError(localize(R.string.somethingWentWrongLoadingAction))
            recordEvent(ApiError(error))
        }
    }

    private suspend fun saveAction() {
        view?.showLoading()
        // The full schedule is sent on every save, rebuilt from the current groups rather than
        // patched item by item.
        val attributes = PatchAction(description = actionName, reminderSchedulers = buildSchedulers())
        val request = PatchRequest(
            data = Record(
                type = "actions",
                id = actionId,
                attributes = attributes
            )
        )
        runCatching {
            api.patchAction(actionId, request).await()
        }.onSuccess {
            view?.hideLoading()
            // The screen closes only after the patch succeeds. On failure it stays open with the
            // edits in place, so save can run again.
            view?.close()
        }.onFailure { error ->
            view?.hideLoading()
            view?.showError(localize(R.string.somethingWentWrongUpdatingAction))
            recordEvent(ApiError(error))
        }
    }
    // endregion

    // region Label Helpers
    private fun updateRecurrenceLabel(group: ReminderGroup) {
        group.recurrenceLabel = when {
            // The full-week check comes first, then business days; any other set of days gets the
            // specific-days label.
            group.days.hasSameElements(AppConstants.weekdays) -> localize(R.string.medicationRecurrenceEveryDay)
            group.days.hasSameElements(AppConstants.businessDays) -> localize(R.string.medicationRecurrenceWeekdays)
            else -> localize(R.string.medicationRecurrenceSpecificDays)
        }
    }

    private fun updateTimeLabels(group: ReminderGroup) {
        // canRemove is true only when the group has two or more times. For example, after one of
        // two times is removed, the remaining one has canRemove false.
        val hasMultipleTimes = group.times.size > 1
        group.times.forEachIndexed { index, timeItem ->
            val isFirst = index == 0
            timeItem.canRemove = hasMultipleTimes
            // The first item gets the "at" title and later ones the "and at" title, so labels must
            // be redone after any insert, removal or sort.
            timeItem.timeLabel = if (isFirst) {
                localize(R.string.medicationScheduleTimeAtTitle)
            } else {
                localize(R.string.actionReminderTimeAndAtTitle)
            }
        }
    }
    // endregion

    // region Interactions from View
    override fun attach(view: ActionEditView, id: String, name: String) {
        super.attach(view)
        // Stored before the fetch is launched, because the fetch reads actionId and a later save
        // patches that same id.
        actionId = id
        actionName = name
        view.setName(name)
        launchWithSelf { fetchAction(actionId) }
    }

    override fun setName(value: String) {
        actionName = value
    }

    override fun setReminderTime(time: LocalTime, timeIndex: Int, groupIndex: Int) {
        // Out-of-range indices are ignored. The edited time is not re-sorted, so a group can stay
        // out of order until the next fetch.
        reminderGroups.getOrNull(groupIndex)?.times?.getOrNull(timeIndex)?.let {
            it.time = time
            view?.notifyReminderChanged(groupIndex)
        }
    }

    override fun addReminderTime(groupIndex: Int) {
        reminderGroups.getOrNull(groupIndex)?.let { group ->
            val times = group.times.map { it.time }
            // The new time is four hours after the last item, or 13:00 when the group is empty.
            // LocalTime wraps past midnight, so 22:00 becomes 02:00.
            val newTime = (times.lastOrNull() ?: LocalTime.of(9, 0)).plusHours(4)
            group.times.add(
                ActionReminderTimeItem(
                    time = newTime,
                    canRemove = true,
                    timeLabel = localize(R.string.actionReminderTimeAndAtTitle)
                )
            )
            // Relabels the group, so a previously lone item also gets canRemove true.
            updateTimeLabels(group)
            view?.notifyReminderChanged(groupIndex)
        }
    }

    override fun removeReminderTime(timeIndex: Int, groupIndex: Int) {
        reminderGroups.getOrNull(groupIndex)?.let { group ->
            if (group.times.isValidIndex(timeIndex)) {
                // The presenter does not stop the last time from being removed; canRemove is only
                // a flag for the view.
                group.times.removeAt(timeIndex)
                updateTimeLabels(group)
                view?.notifyReminderChanged(groupIndex)
            }
        }
    }

    override fun toggleDay(day: DayOfWeek, groupIndex: Int) {
        reminderGroups.getOrNull(groupIndex)?.let { group ->
            if (day in group.days) group.days.remove(day) else group.days.add(day)
            updateRecurrenceLabel(group)
            view?.notifyReminderChanged(groupIndex)
        }
    }

    override fun addReminder() {
        // Read before the add, so it equals the new group's position.
        val index = reminderGroups.count()
        reminderGroups.add(
            ReminderGroup(
                addTimeLabel = localize(R.string.actionReminderAddTimeButton),
                recurrenceLabel = localize(R.string.medicationRecurrenceEveryDay),
                days = AppConstants.weekdays.toMutableList(),
                times = mutableListOf(
                    ActionReminderTimeItem(
                        timeLabel = localize(R.string.actionReminderTimeAtTitle)
                    )
                )
            )
        )
        view?.notifyReminderInserted(index)
    }

    override fun removeReminder(groupIndex: Int) {
        // Invalid indices are ignored, so the view is never told about a removal that did not
        // happen.
        if (reminderGroups.isValidIndex(groupIndex)) {
            reminderGroups.removeAt(groupIndex)
            view?.notifyReminderRemoved(groupIndex)
        }
    }

    override fun saveClicked() {
        launch { saveAction() }
    }

    override fun renderItem(view: ItemBinder<ReminderGroup>, position: Int, payload: () -> Int) {
        // Binds the group at this adapter position; a position past the end of the list does
        // nothing.
        reminderGroups.getOrNull(position)?.let { view.setItem(it) }
    }
    // endregion
}
