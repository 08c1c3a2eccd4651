/*
 * Runs a screen of care-plan actions for one selected day: it loads every action for the week that
 * contains that day, keeps those active on the day, turns each into a list row by its type, then
 * fetches chart data to fill in each row's metric label and value. Taps on a row post a daily
 * achievement request, and the reply updates that one row in place. selectedDate and the two
 * server-date keys derived from it are shared by every request. attach sets up the view, applies
 * an optional date argument and starts the first loads.
 */
package actions

import app.actioncompletion.ActionCompletionDialog
import actionitem.CarePlanItem
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionAchievementRequest
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.formatChartData
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.formatWeekRange
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseServerDate
import com.centivo.participant.R
import app.data.DataManager
import app.prefs.Feature
import app.prefs.FeatureChecker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.ui.list.ItemBinder
import app.time.DateFormat
import app.time.Clock
import org.threeten.bp.LocalDate

class ActionsPresenter(
  private val features: FeatureChecker,
  private val localeInfo: LocaleInfo,
  private val timeSource: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<ActionsView>(dataManager, i18n, dispatcher, Page.Actions), ActionsPresenterContract {

  /**
   * One chart entry: type is compared with an action's metric, label is the chart title with a
   * trailing colon, and value is the formatted chart data.
   */
  data class MetricItem(val type: String, val label: String, val value: String)

  private val zoneId = timeSource.timeZoneId()
  private val careRepository = dataManager.sessionStore.careDbApi
  private val wellnessRepository = dataManager.sessionStore.showboatApi

  // Placeholder rows shown while the actions are loading
  private val skeletonItems = listOf(
      CarePlanItem.AchieveItem(isAchieved = false, id = "1", title = "Skeleton item,  kinda long"),
      CarePlanItem.AchieveItem(isAchieved = false, id = "2", title = "Short skeleton item"),
      CarePlanItem.AchieveItem(isAchieved = false, id = "3", title = "Another skeleton item, even longer")
  )

  /**
   * The two keys below are derived from selectedDate; selectDate recomputes all three together so
   * requests and lookups stay on the same day and week.
   */
  override var selectedDate: LocalDate = timeSource.today()
  private var selectedDateKey = selectedDate.formatServerDate()
  private var startOfWeekKey = selectedDate.atStartOfWeek().formatServerDate()

  /**
   * Starts as the placeholder rows; while showingSkeleton is true, getItemViewType returns 0 for
   * every position.
   */
  private var actionItems: List<CarePlanItem> = skeletonItems
  private var showingSkeleton = true
  private var goalId = ""
  private var metricItems = listOf<MetricItem>()

  override fun onPreviousWeekClicked() {
    view?.showPreviousWeek()
  }

  /**
   * Shows the localized "today" string when the selected day is the clock's current day, otherwise
   * a medium-format date in the user's locale.
   */
  private fun updateTitle() {
    val displayDate = when {
      selectedDate.isEqual(timeSource.today()) -> localize(R.string.today)
      else -> selectedDate.formatDate(DateFormat.DateMedium, localeInfo.instance)
    }

    view?.setTitle(displayDate)
  }

  private fun buildItems(data: List<Record<Action>>) {
    val items: MutableList<CarePlanItem> = mutableListOf()
    val activeMetrics = mutableListOf<String>()
    data.forEach { action ->
      val attributes = action.attributes
      val actionStartDate = attributes.startDate.parseServerDate()
      val actionStopDate = attributes.stopDate?.parseDateOrNull()
      // Skips actions not yet started or already stopped; the stop date is exclusive, so an action
      // stopping on the 10th is hidden on the 10th and shown on the 9th.
      if (selectedDate.isBefore(actionStartDate) ||
          (actionStopDate != null && (actionStopDate.isBefore(selectedDate) || actionStopDate.isEqual(selectedDate)))) {
        return@forEach
      }

      // Finds this week's achievement record by its start-of-week key; only an action's first
      // metric is used, and each distinct metric is collected once for the chart request.
      val achievement = attributes.dailyAchievements.firstOrNull { it.startOfWeek == startOfWeekKey }
      val metric = attributes.metrics.firstOrNull() ?: ""
      if (metric.isNotEmpty() && !activeMetrics.contains(metric)) {
        activeMetrics.add(metric)
      }

      // The entry for the selected day, if any; when it is missing, achieved defaults to false and
      // the other values stay null.
      val dailyAchievement = achievement?.achievements?.firstOrNull { it.date == selectedDateKey }
      val goal = attributes.carePlan

      // The action type picks the row kind, and unknown types give null and are dropped. An
      // achieve row's count is the number of daily entries in this week's record.
      val item: CarePlanItem? = when (attributes.type) {
        "able" ->
          CarePlanItem.AbleItem(
              dailyAchievement?.ableToComplete, goal?.title, localize(R.string.actionClearButton), action.id,
              metric, "", "", attributes.description)
        "achieve" ->
          CarePlanItem.AchieveItem(
              dailyAchievement?.achieved ?: false, achievement?.achievements?.size ?: 0, goal?.title,
              attributes.numDaysPerWeek, action.id, metric, "", "", attributes.description)
        "scale" ->
          CarePlanItem.ScaleItem(
              title = goal?.title,
              valueLabel = localize(R.string.actionClearButton),
              id = action.id,
              metric = metric, metricLabel = "", metricValue = "",
              description = attributes.description, scaleValue = dailyAchievement?.scaleValue)
        "value" ->
          CarePlanItem.ValueItem(
              valueLabel = localize(R.string.actionValueButton),
              title = goal?.title,
              hint = localize(R.string.actionClearButton),
              id = action.id,
              metric = metric, metricLabel = "", metricValue = "",
              description = attributes.description, value = dailyAchievement?.value)
        else -> null
      }

      if (item != null) {
        items.add(item)
      }
    }

    // Replaces the placeholders even when nothing matched. Metrics are requested only when the
    // list has rows and at least one of them names a metric.
    showingSkeleton = false
    actionItems = items
    if (items.isEmpty()) {
      view?.hideList()
      view?.showEmptyState()
    } else {
      view?.hideEmptyState()
      view?.showList()
      view?.refreshList()
      if (activeMetrics.isNotEmpty()) {
        launch { fetchActionMetrics(activeMetrics) }
      }
    }
  }

  /**
   * Requests chart data for the selected day and copies a label and value onto every current row
   * whose metric equals a chart type, taking the first match; failures are only recorded.
   */
  private suspend fun fetchActionMetrics(metrics: List<String>) {
    runCatching {
      wellnessRepository.getChartData(prefs.individualId, selectedDateKey, metrics, zoneId).await()
    }.onSuccess { response ->
      metricItems = response.data.map { data ->
        MetricItem(data.chartType, data.title + ":", data.formatChartData())
      }
      actionItems.forEach { item ->
        val metric = metricItems.firstOrNull { it.type == item.metric }
        if (metric != null) {
          item.metricLabel = metric.label
          item.metricValue = metric.value
        }
      }
      view?.refreshList()
    }.onFailure {
      recordEvent(ApiError(it))
    }
  }

  /**
   * Loads the whole week by its start-of-week key and filters to the day in buildItems. On failure
   * the placeholder rows stay and a message is shown.
   */
  private suspend fun fetchActions() {
    val id = prefs.individualId

    runCatching {
      careRepository.getActionsAsync(id, startOfWeekKey).await()
    }.onSuccess { response ->
      buildItems(response.data)
    }.onFailure { e ->
      view?.showMessage(localize(R.string.somethingWentWrongLoadingActions))
      recordEvent(ApiError(e))
    }
  }

  /**
   * Shows the first disclaimer's text, or an empty string when none is returned.
   */
  private suspend fun fetchDisclaimer() {
    runCatching {
      wellnessRepository.getDisclaimersAsync(prefs.individualId, Page.Actions.name).await()
    }.onSuccess { response ->
      val disclaimer = response.data.firstOrNull()
      val attributes = disclaimer?.attributes
      view?.setDisclaimer(attributes?.text ?: "")
    }.onFailure {
      recordEvent(ApiError(it))
    }
  }

  /**
   * Shows the first long-term goal's description and keeps its id for onPrineDexClicked; with no
   * goal the goal section is hidden.
   */
  private suspend fun fetchPrineDex() {
    runCatching { careRepository.getGoals(prefs.individualId, "long-term", 1).await() }
        .onSuccess { response ->
          if (response.data.isNotEmpty()) {
            // goalId stays "" when no long-term goal exists, and onPrineDexClicked then passes
            // "".
            goalId = response.data[0].id
            view?.setPrineDex(response.data[0].attributes.description)
          } else {
            view?.hideGoal()
          }
        }
        .onFailure {
          recordEvent(ApiError(it))
        }
  }

  /**
   * Sends one day's achievement and then rebuilds the matching row's state from the action
   * returned by the server rather than from the request.
   */
  private suspend fun setAchievement(actionId: String, body: ActionAchievementRequest) {
    runCatching {
      careRepository.setActionDailyAchievement(actionId, body).await()
    }.onSuccess { response ->
      val item = actionItems.firstOrNull { it.id == response.data.id }
      // The row is matched by the id in the response; a reply for an action that is no longer
      // listed is ignored.
      if (item == null) { return@onSuccess }

      val attributes = response.data.attributes
      val achievement = attributes.dailyAchievements.firstOrNull { it.startOfWeek == startOfWeekKey }
      val dayAchievement = achievement?.achievements?.firstOrNull { it.date == selectedDateKey }

      // Only the field that belongs to the row's kind is updated.
      when (item) {
        is CarePlanItem.AbleItem -> item.ableToComplete = dayAchievement?.ableToComplete
        is CarePlanItem.AchieveItem -> {
          item.isAchieved = dayAchievement?.achieved ?: false
          item.achievedCount = achievement?.achievements?.size ?: 0
        }
        is CarePlanItem.ScaleItem -> item.scaleValue = dayAchievement?.scaleValue
        is CarePlanItem.ValueItem -> item.value = dayAchievement?.value
      }

      // The weekly dialog appears whenever the week's entry count reaches numDaysPerWeek; with 3
      // days per week it shows on the third entry and again on each later update.
      val achievedCount = achievement?.achievements?.size ?: 0
      if (achievedCount >= attributes.numDaysPerWeek) {
        view?.showCompletion(
            attributes.description, ActionCompletionDialog.Companion.CompletionType.WEEKLY_COMPLETED)
      }
      view?.refreshItem(actionItems.indexOf(item))
    }.onFailure { e ->
      view?.showMessage(localize(R.string.somethingWentWrongUpdatingAction))
      recordEvent(ApiError(e))

      val item = actionItems.firstOrNull { it.id == actionId }
      if (item != null) {
        view?.refreshItem(actionItems.indexOf(item))
      }
    }
  }

  /**
   * Type 0 marks placeholders; after loading, able rows are 1, scale 3, value 4, and achieve rows
   * or any position without an item are 2.
   */
  override fun getItemViewType(position: Int): Int {
    return if (showingSkeleton) {
      0
    } else {
      when (actionItems.getOrNull(position)) {
        is CarePlanItem.AbleItem -> 1
        is CarePlanItem.ScaleItem -> 3
        is CarePlanItem.ValueItem -> 4
        else -> 2
      }
    }
  }

  private fun selectDate(date: LocalDate) {
    selectedDate = date
    selectedDateKey = date.formatServerDate()
    startOfWeekKey = date.atStartOfWeek().formatServerDate()
  }

  override val count: Int get() = actionItems.size

  override fun onScaleValueSelected(actionId: String, value: String) {
    val body = ActionAchievementRequest(scaleValue = value, date = selectedDateKey)
    launch { setAchievement(actionId, body) }
  }

  override fun onActionStatusChanged(actionId: String, isAchieved: Boolean) {
    val body = ActionAchievementRequest(achieved = isAchieved, date = selectedDateKey)
    launch { setAchievement(actionId, body) }
  }

  override fun onValueResponseCleared(actionId: String) {
    // Clearing a value records the action as not achieved for the selected day.
    val body = ActionAchievementRequest(achieved = false, date = selectedDateKey)
    launch { setAchievement(actionId, body) }
  }

  override fun onAbleToCompleteChanged(actionId: String, isAbleToComplete: Boolean) {
    val body = ActionAchievementRequest(date = selectedDateKey, ableToComplete = isAbleToComplete)
    launch { setAchievement(actionId, body) }
  }

  /**
   * Clearing a scale answer sends achieved = false for the selected day, as clearing a value does.
   */
  override fun onScaleResponseCleared(actionId: String) {
    val body = ActionAchievementRequest(achieved = false, date = selectedDateKey)
    launch { setAchievement(actionId, body) }
  }

  override fun onNextWeekClicked() { view?.showNextWeek() }

  override fun onValueAddClicked(actionId: String) {
    // A null value from the entry dialog means nothing was entered; the row is only redrawn.
    // Otherwise the value is sent for the selected day.
    view?.showValueEntry { value ->
      if (value == null) {
        val index = actionItems.indexOfFirst { it.id == actionId }
        if (index >= 0) { view?.refreshItem(index) }
      } else {
        val body = ActionAchievementRequest(date = selectedDateKey, value = value)
        launch { setAchievement(actionId, body) }
      }
    }
  }

  /**
   * Clearing the able answer also sends achieved = false for the selected day.
   */
  override fun onAbleResponseCleared(actionId: String) {
    val body = ActionAchievementRequest(achieved = false, date = selectedDateKey)
    launch { setAchievement(actionId, body) }
  }

  /**
   * Shows the placeholders before reloading so rows from the previous day are not shown for the
   * new one; the week is fetched again even when the new day is in the same week.
   */
  override fun onDateSelected(date: LocalDate) {
    selectDate(date)
    showingSkeleton = true
    actionItems = skeletonItems
    view?.refreshList()

    updateTitle()
    launch { fetchActions() }
  }

  /**
   * The week key is passed so the detail screen opens on the week being viewed.
   */
  override fun onItemClick(index: Int) {
    val item = actionItems.getOrNull(index)
    if (item != null) {
      view?.showActionDetail(item.id, startOfWeekKey)
    }
  }

  override fun onPrineDexClicked() {
    view?.showGoalDetail(goalId)
  }

  override fun onAddClicked() {
    view?.showEditor()
  }

  /**
   * Only updates the pager label; the selected day and the list do not change.
   */
  override fun onWeekChanged(startOfWeek: LocalDate) {
    view?.setPagerText(startOfWeek.formatWeekRange(localeInfo.instance))
  }

  override fun onShowAllClicked() {
    view?.showAllActions()
  }

  /**
   * Everything below needs the actions feature; the goal section also needs the wellness-vision
   * feature.
   */
  override fun attach(view: ActionsView, argument: String?) {
    super.attach(view)

    if (features.isEnabled(Feature.ACTIONS)) {
      view.showContent()

      if (features.isEnabled(Feature.WELLNESS_VISION)) {
        launch { fetchPrineDex() }
      } else {
        view.hideGoal()
      }

      // An argument that does not parse as a date is ignored, and the screen stays on today.
      if (argument != null) {
        argument.parseDateOrNull()?.let { date ->
          selectDate(date)
        }
      }

      view.showWeek(selectedDate)
      view.setPagerText(selectedDate.atStartOfWeek().formatWeekRange(localeInfo.instance))
      updateTitle()

      launch { fetchActions() }
      launch { fetchDisclaimer() }
    } else {
      // With the feature off, the message names the first organization the user record is shared
      // with; with no such organization a generic account message is shown with an empty second
      // line.
      val data = prefs.getUserRecord()
      val binding = data?.attributes?.sharedWith?.firstOrNull { it.type == "organization" }
      if (binding != null) {
        val orgName = binding.displayName ?: ""
        view.showFeatureDisabled(
            localize(R.string.actionsFeatureNotAvailableOrganization, mapOf("orgName" to orgName)),
            localize(R.string.featureNotAvailableAskCareTeam))
      } else {
        view.showFeatureDisabled(localize(R.string.actionsFeatureNotAvailableAccount), "")
      }
    }
  }

  /**
   * An index with no item renders nothing.
   */
  override fun renderItem(view: ItemBinder<CarePlanItem>, index: Int, id: () -> Int) {
    actionItems.getOrNull(index)?.let { item -> view.setItem(item) }
  }
}
