/*
 * Runs a wizard that collects categories, an action type, a name, a goal frequency and start and
 * end dates, then posts a new action. The current page is held in step. The view's navigation
 * callbacks move step forward or back, and showCurrentStep redraws the view for that page. The
 * form values are mutable fields shared by the page renderers, showCategoryOptions and
 * createAction, and resetForm clears them. attach starts separate coroutines that load chart info
 * and categories. Leaving the category page loads examples for each action type, and leaving the
 * date page posts the action and moves to DONE.
 */
package com.melmenex.myhealth.ui.actions.create

import actioncreate.fragment.ActionCategoryItem
import actioncreate.fragment.ActionsView
import actioncreate.fragment.MainScreen
import app.actions.detail.Category
import org.threeten.bp.LocalDate
import app.charts.ChartInfoManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.Action
import com.melmenex.myhealth.models.caredb.ActionCategory
import com.melmenex.myhealth.models.caredb.PostAction
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatServerDate
import com.centivo.participant.R
import app.common.data.SelectOption
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ActionCreatePresenter(
		private val chartInfoManager: ChartInfoManager,
		private val localeInfo: LocaleInfo,
		private val tardis: Clock,
		i18n: Localizer,
		dataManager: DataManager,
		dispatcher: CoroutineDispatcher
)
	: BasePresenter<ActionsView>(dataManager, i18n, dispatcher), MainScreen {

	/**
	 * Declaration order is not the forward order, which is CATEGORIES, TYPE, NAME, GOAL (only for
	 * type "able"), DATE, DONE, as set in openDetails.
	 */
	enum class Step {
		CATEGORIES, NAME, TYPE, GOAL, DATE, DONE
	}

	/**
	 * Stays null until onColorPicked runs, and createAction then sends null for the end date.
	 */
	private var endDate: LocalDate? = null
	/**
	 * Set only after a successful POST; onRefresh reads it.
	 */
	private var createdAction: Record<Action>? = null
	private val actionRepository = dataManager.sessionStore.careDbApi
	private val exampleRepository = dataManager.sessionStore.showboatApi
	private var categories = listOf<Record<ActionCategory>>()
	/**
	 * Keyed by metric id; stays empty until fetchChartInfo succeeds.
	 */
	private var charts: Map<String, Chart> = HashMap()
	/**
	 * Maps an action type to its example text; entries are overwritten per type but never cleared.
	 */
	private val typeExamples = HashMap<String, String>()
	private var step = Step.CATEGORIES
	/**
	 * Holds no duplicates because onQuery adds an id only when it is absent; insertion order is
	 * kept.
	 */
	private val selectedCategoryIds = ArrayList<String>()
	private var name = ""
	private var metric = ""
	private var actionType = ""
	/**
	 * Sent only for type "able"; every other type sends 7.
	 */
	private var frequency = 1
	private var startDate = tardis.today()

	private fun showNameStep() {
		view?.showPlaceholder()
		view?.setProgress(30)
		view?.setTitle(localize(R.string.addActionFor))
		view?.onDismiss()
		view?.onRetry()
		view?.showLoading()
		view?.setSubtitle(localize(R.string.actionSpecificAndDoable))
		view?.hideWarning()
		// Tooltip fallback: the example for the chosen type, else the hint of the first category
		// in list order whose id is selected, else an empty string.
		view?.showTooltip(typeExamples[actionType]
		                  ?: (categories.find {
			selectedCategoryIds.contains(it.id)
		}?.attributes?.hint ?: ""))
		view?.onDone()
		view?.clearCategories()
		view?.showEmptyState()
		view?.showOptions()
		view?.onPageEnd()
		view?.dismissSheet()
		view?.hideTimeline()
		view?.hideRetryButton()
		view?.hideBanner()
		view?.showRetryButton()
		// Each page ends with the same check: hidePlaceholder when that page's input is empty,
		// otherwise scrollToPosition.
		if (name.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.scrollToPosition()
		}
	}

	private fun showTypeStep() {
		view?.showPlaceholder()
		view?.setProgress(45)
		view?.setTitle(localize(R.string.actionCreateTypeFormTitle))
		view?.onDismiss()
		view?.onRetry()
		view?.hideEmptyState()
		view?.setSubtitle(localize(R.string.actionCreateTypeFormSubtitle))
		view?.showSubmit()
		view?.showTooltip("")
		view?.onDone()
		view?.clearCategories()
		view?.refresh()
		view?.showDialog("able", localize(R.string.actionTypeAbleTitle))
		view?.showDialog("scale", localize(R.string.actionTypeScaleTitle))
		view?.showDialog("value", localize(R.string.actionTypeValueTitle))
		// Re-applies the stored type so the toggles match actionType when the user comes back to
		// this page.
		onNameChanged(actionType)
		view?.showLogoutPrompt()
		view?.onPageEnd()
		view?.dismissSheet()
		view?.hideTimeline()
		view?.hideRetryButton()
		view?.hideBanner()
		view?.showRetryButton()
		if (actionType.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.scrollToPosition()
		}
	}

	private fun showGoalStep() {
		view?.showPlaceholder()
		view?.setProgress(60)
		view?.setTitle(localize(R.string.chooseNumberOfDays))
		view?.onDismiss()
		view?.onRetry()
		view?.hideEmptyState()
		view?.setSubtitle(localize(R.string.actionHowOften))
		view?.showSubmit()
		view?.showTooltip("")
		view?.onDone()
		view?.clearCategories()
		view?.refresh()
		view?.showOptions()
		view?.onPageStart()
		view?.dismissSheet()
		// Passes the stored frequency so the goal page shows the last chosen value.
		view?.onPageSelected(frequency)
		view?.hideTimeline()
		view?.hideRetryButton()
		view?.hideBanner()
		view?.showRetryButton()
		view?.scrollToPosition()
	}

	private fun showDateStep() {
		view?.showPlaceholder()
		view?.setProgress(75)
		view?.setTitle(localize(R.string.trackYourAction))
		view?.onDismiss()
		view?.onRetry()
		view?.hideEmptyState()
		view?.setSubtitle(localize(R.string.actionWhenToStart))
		view?.showSubmit()
		view?.showTooltip("")
		view?.onDone()
		view?.clearCategories()
		view?.refresh()
		view?.showOptions()
		view?.onPageEnd()
		view?.confirmAction()
		// Formatted with the medium date style for the user's locale.
		val date = formatDate(startDate, DateFormat.DateMedium, localeInfo.instance)
		view?.openLink(date)
		view?.hideTimeline()
		view?.hideRetryButton()
		view?.hideBanner()
		view?.showRetryButton()
		view?.scrollToPosition()
	}

	private fun showDoneStep() {
		view?.showPlaceholder()
		view?.setProgress(100)
		view?.setTitle(localize(R.string.youreAllSet))
		view?.onCancel()
		// The name is shown inside literal double quotes.
		view?.showValue("\"$name\"")
		view?.hideEmptyState()
		view?.setSubtitle("")
		view?.showSubmit()
		view?.showTooltip(localize(R.string.actionsWeCanRemindYou))
		view?.onSelected(localize(R.string.setRemindersButton))
		view?.clearCategories()
		view?.refresh()
		view?.showOptions()
		view?.onPageEnd()
		view?.dismissSheet()
		view?.showWarning()
		view?.hideTooltip()
		view?.hideRetryButton()
	}

	private fun showCategoryStep() {
		view?.showPlaceholder()
		view?.setProgress(15)
		view?.setTitle(localize(R.string.selectCategory))
		view?.onDismiss()
		view?.onRetry()
		view?.hideEmptyState()
		view?.setSubtitle(localize(R.string.actionsAreSteppingStones))
		view?.showSubmit()
		view?.showTooltip(localize(R.string.multipleCategoriesAllowed))
		view?.onDone()
		view?.showEmpty()
		view?.refresh()
		view?.showOptions()
		view?.onPageEnd()
		view?.dismissSheet()
		view?.hideTimeline()
		view?.hideRetryButton()
		view?.hideBanner()
		view?.showTimeline()
		if (selectedCategoryIds.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.scrollToPosition()
		}
	}

	private fun showCurrentStep() {
		when (step) {
			Step.CATEGORIES -> showCategoryStep()
			Step.NAME -> showNameStep()
			Step.TYPE -> showTypeStep()
			Step.GOAL -> showGoalStep()
			Step.DATE -> showDateStep()
			Step.DONE -> showDoneStep()
		}
	}

	private fun iconForCategory(categoryName: String): Int {
		// Matching is exact and case-sensitive; any other name gets the general icon.
		return when (categoryName) {
			"activity" -> R.drawable.ic_thumb_activity
			"nutrition" -> R.drawable.ic_thumb_nutrition
			"sleep" -> R.drawable.ic_thumb_sleep
			"stress" -> R.drawable.ic_thumb_stress
			else -> R.drawable.ic_thumb_general
		}
	}

	private suspend fun fetchCategories() {
		// On failure the banner is shown, the error is recorded and the method returns, so
		// categories keeps its previous value (empty on the first load).
		val results = try {
			actionRepository.getActionCategoriesAsync().await()
		} catch (e: Throwable) {
			view?.showBanner(localize(R.string.somethingWentWrongLoadingCategories))
			recordEvent(ApiError(e))
			return
		}
		categories = results.data
		// Metric labels use whatever charts holds at this moment; charts loaded later show up on
		// the next showCategoryOptions call, such as a category toggle.
		showCategoryOptions()
	}

	private suspend fun fetchChartInfo() {
		val details = try {
			chartInfoManager.getInfoMapAsync(prefs.individualId).await()
		} catch (e: Throwable) {
			view?.showBanner(localize(R.string.somethingWentWrongLoadingChartInfo))
			recordEvent(ApiError(e))
			return
		}
		// Nothing is redrawn here.
		charts = details
	}

	private suspend fun fetchActionExamples() {
		val results = try {
			// On failure only the error is recorded, with no banner, and examples from an earlier
			// selection stay in typeExamples.
			exampleRepository.getActionExamples(prefs.individualId, selectedCategoryIds).await()
		} catch (e: Throwable) {
			recordEvent(ApiError(e))
			return
		}
		results.data.forEach {
			typeExamples[it.attributes.type] = it.attributes.text
			view?.showConfirmation(it.attributes.type,
					localize(R.string.actionTypeExampleLabel))
			view?.showMessage(it.attributes.type, it.attributes.text)
		}
	}

	private suspend fun createAction() {
		// Example: type "scale" with frequency 3 sends 7, while "able" with frequency 3 sends 3;
		// an empty metric sends an empty list.
		val data = PostAction(
				selectedCategoryIds,
				name,
				prefs.individualId,
				if (metric.isNotEmpty()) listOf(metric) else listOf(),
				if (actionType == "able") frequency else 7,
				listOf(),
				formatServerDate(startDate),
				endDate?.let(::formatServerDate),
				actionType)
		val body = PostRequest(PostRecord("actions", data))
		val response = try {
			actionRepository.createAction(body).await()
		} catch (e: Throwable) {
			view?.showBanner(localize(R.string.somethingWentWrongCreatingAction))
			recordEvent(ApiError(e))
			return
		}
		// Only success moves to DONE; on failure step stays DATE, so a later forward call posts
		// again.
		createdAction = response.data
		step = Step.DONE
		showCurrentStep()
	}

	private fun showCategoryOptions() {
		// The first option has an empty value, which onSubmit stores and createAction turns into
		// an empty metric list.
		val labelNames = arrayListOf(SelectOption(localize(R.string.metricNone), value = ""))
		val metricNames = ArrayList<String>()
		// Union of the selected categories' metrics, deduplicated in first-seen order. Example:
		// [steps, sleep] and [sleep, weight] give [steps, sleep, weight].
		categories.filter {
			selectedCategoryIds.contains(it.id)
		}.flatMap {
			it.attributes.metrics
		}.forEach {
			if (!metricNames.contains(it)) {
				metricNames.add(it)
			}
		}
		// Only metrics that have a chart entry are offered, ordered by chart title rather than
		// metric order; a null title becomes an empty label.
		charts.entries.sortedWith(ChartTitleComparator()).forEach {
			val hasMetrics = metricNames.contains(it.key)
			if (hasMetrics) {
				labelNames.add(SelectOption(it.value.title ?: "", value = it.key))
			}
		}
		view?.showLabels(labelNames)
		val items = categories.map {
			ActionCategoryItem(
					iconForCategory(it.attributes.name),
					it.attributes.displayName,
					selectedCategoryIds.contains(it.id),
					it.id)
		}
		view?.showCategories(items)
		// Items carry the category id as value, so selection is matched by id.
		val selected = items.filter { selectedCategoryIds.contains(it.value) }
								  .map { Category(it.label, it.icon) }
		view?.showItems(selected)
	}

	/**
	 * Leaves step, typeExamples and createdAction untouched.
	 */
	private fun resetForm() {
		selectedCategoryIds.clear()
		name = ""
		metric = ""
		actionType = ""
		frequency = 1
		startDate = tardis.today()
		endDate = null
		showCategoryOptions()
		view?.clearName()
		view?.hideLoading()
		view?.openLink(formatDate(startDate, DateFormat.DateMedium, localeInfo.instance))
		view?.showSheetTitle("")
	}

	/**
	 * Both loads run in their own coroutines, and the first page is drawn at once, before either
	 * load finishes.
	 */
	override fun attach(view: ActionsView) {
		super.attach(view)
		launch {
			fetchChartInfo()
		}
		launch {
			fetchCategories()
		}
		showCurrentStep()
	}

	override fun onRefresh() {
		// Does nothing until an action has been created.
		createdAction?.let {
			view?.saveEdit(it.id, it.attributes.description)
		}
	}

	/**
	 * One toggle is on when actionType equals one of the three type strings; none is on when it is
	 * empty or any other value.
	 */
	override fun onNameChanged(actionType: String) {
		this.actionType = actionType
		view?.setToggle("able", actionType == "able")
		view?.setToggle("scale", actionType == "scale")
		view?.setToggle("value", actionType == "value")
		if (actionType.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.showHeader(actionType)
			view?.scrollToPosition()
		}
	}

	override fun onProgressChanged(progress: Int) {
		// Stored as given, with no range check.
		frequency = progress
		view?.onPageSelected(progress)
	}

	override fun openSettings() {
		view?.close()
	}

	override fun openHistory() {
		view?.close()
	}

	override fun openMenu() {
		// Back navigation. DATE returns to GOAL only for "able", mirroring the forward path;
		// CATEGORIES and DONE stay where they are.
		step = when (step) {
			Step.NAME -> Step.TYPE
			Step.TYPE -> Step.CATEGORIES
			Step.GOAL -> Step.NAME
			Step.DATE -> if (actionType == "able") Step.GOAL else Step.NAME
			else -> step
		}
		showCurrentStep()
	}

	override fun openProfile() {
		resetForm()
		step = Step.CATEGORIES
		showCategoryStep()
	}

	override fun openDetails() {
		val previousStep = step
		// DATE and DONE map to themselves, so DATE stays current until createAction moves it to
		// DONE.
		step = when (step) {
			Step.CATEGORIES -> Step.TYPE
			Step.TYPE -> Step.NAME
			Step.NAME -> if (actionType == "able") Step.GOAL else Step.DATE
			Step.GOAL -> Step.DATE
			else -> step
		}
		// Examples depend on the chosen categories; leaving the date step submits the action
		if (previousStep == Step.CATEGORIES) {
			launch {
				fetchActionExamples()
			}
		}
		// From DATE the page is not redrawn here; createAction redraws only after success.
		if (previousStep == Step.DATE) {
			launch {
				createAction()
			}
		} else {
			showCurrentStep()
		}
	}

	override fun onSubmit(metric: String) {
		this.metric = metric
	}

	override fun onQuery(id: String) {
		// Tapping a category id toggles its selection.
		if (selectedCategoryIds.contains(id)) {
			selectedCategoryIds.remove(id)
		} else {
			selectedCategoryIds.add(id)
		}
		if (selectedCategoryIds.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.scrollToPosition()
		}
		// Rebuilds the metric options and category list for the new selection.
		showCategoryOptions()
	}

	override fun onInput(name: String) {
		this.name = name
		if (name.isEmpty()) {
			view?.hidePlaceholder()
		} else {
			view?.scrollToPosition()
		}
	}

	override fun onColorChanged(year: Int, month: Int, day: Int) {
		// LocalDate.of takes a month from 1 to 12 and throws DateTimeException for an invalid
		// date.
		startDate = LocalDate.of(year, month, day)
		val date = formatDate(startDate, DateFormat.DateMedium, localeInfo.instance)
		view?.openLink(date)
	}

	override fun onColorPicked(year: Int, month: Int, day: Int) {
		val selected = LocalDate.of(year, month, day)
		// Stored whatever the comparison gives; the check only chooses which view calls run.
		// Example: with a start on the 10th, picking the 9th takes the scrollToTop branch.
		endDate = selected
		view?.showSheetTitle(formatDate(selected, DateFormat.DateMedium, localeInfo.instance))
		if (selected.isEqual(startDate) || selected.isAfter(startDate)) {
			view?.scrollToPosition()
			view?.hideKeyboard()
		} else {
			view?.scrollToTop()
			view?.hidePlaceholder()
		}
	}

}
