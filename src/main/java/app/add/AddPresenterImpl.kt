/*
 * Drives a quick-add list of health readings and yes/no interviews. On attach it fetches sections
 * from the api and flattens them into heading, chart and interview rows, and a search query then
 * filters those rows into visibleItems for the list. One selected row, tracked by its index in
 * visibleItems, opens its form. refresh posts a chart reading and onRetry starts an interview,
 * each in a launched coroutine that marks the row saving and then shows it as saved or reopens its
 * form. Each change to the rows ends in notifyDataChanged, so the view rebinds from visibleItems.
 */
package app.add

import app.api.ShowboatApi
import app.data.DataManager
import app.form.FormView
import app.time.Clock
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.showboat.QuickAddInterviewStartRequest
import com.melmenex.myhealth.models.showboat.QuickAddTypeChart
import com.melmenex.myhealth.models.showboat.QuickAddTypeInterview
import com.melmenex.myhealth.models.showboat.QuickAddTypeSection
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.normalizeMapKeys
import com.melmenex.myhealth.util.parseDateTimeOrNull
import com.centivo.participant.R
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.gson.JsonObject
import org.threeten.bp.Duration

class AddPresenterImpl(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
): BasePresenter<AddView>(dataManager, i18n, dispatcher), AddPresenter {
    /**
     * Maps server icon names to drawables; names missing from this map fall back to ic_ico_generic
     * in both row factories.
     */
    private val iconResIds: Map<String, Int> = mapOf(
        "activeClock" to R.drawable.ic_ico_active_minutes,
        "bmi" to R.drawable.ic_ico_bmi,
        "bodyFat" to R.drawable.ic_ico_body_fat_pct,
        "bp" to R.drawable.ic_ico_blood_pressure,
        "breath" to R.drawable.ic_ico_peek_flow,
        "distance" to R.drawable.ic_ico_distance,
        "drop" to R.drawable.ic_ico_blood_sugar,
        "flame" to R.drawable.ic_ico_active_energy,
        "flower" to R.drawable.ic_ico_mindfulness,
        "glass" to R.drawable.ic_ico_water,
        "height" to R.drawable.ic_ico_height,
        "leanBody" to R.drawable.ic_ico_lean_body_mass,
        "lungs" to R.drawable.ic_ico_vo_2,
        "moon" to R.drawable.ic_ico_sleep,
        "oxygen" to R.drawable.ic_ico_o2_levels,
        "pulse" to R.drawable.ic_ico_heart_rate,
        "scale" to R.drawable.ic_ico_weight,
        "shoe" to R.drawable.ic_ico_steps,
        "smile" to R.drawable.ic_ico_feeling,
        "thermometer" to R.drawable.ic_ico_body_temp,
        "waist" to R.drawable.ic_ico_waist_circumference
    )
    /**
     * Read once at construction; the section fetch, chart save and interview start all send this
     * id.
     */
    private val individualId = prefs.individualId
    private val api: ShowboatApi = dataManager.sessionStore.showboatApi

    // Placeholder rows shown while the sections are loading
    private var items: ArrayList<AddItem> = arrayListOf(
        AddItem.Chart(),
        AddItem.Chart(),
        AddItem.Chart()
    )
    /**
     * Index into visibleItems, not items; -1 means nothing is selected, and each action looks the
     * row up with getOrNull, so a negative or out-of-range index does nothing.
     */
    private var selectedIndex = -1
    private var visibleItems: List<AddItem> = items
    /**
     * While true, getItemViewType returns a shimmer tag for every row, so the three placeholder
     * charts render as loading rows.
     */
    private var loading = true
    private var sections: List<QuickAddTypeSection> = listOf()
    private var searchQuery: String = ""

    /**
     * Starts each chart row with an empty form value; the unit is dropped for SleepAnalysis, so
     * save sends no input-unit for sleep readings.
     */
    private fun createChartItem(item: QuickAddTypeChart): AddItem {
        return AddItem.Chart(
            item.data.type,
            item.data.title,
            item.data.iconBackgroundColor,
            iconResIds[item.data.iconName] ?: R.drawable.ic_ico_generic,
            item.data.cancelLabel,
            item.data.saveLabel,
            item.data.schema,
            if (item.data.type == "SleepAnalysis") null else item.data.unit?.value,
            JsonObject()
        )
    }

    private fun createInterviewItem(item: QuickAddTypeInterview): AddItem {
        return AddItem.Interview(
            item.data.id,
            item.data.title,
            item.data.iconBackgroundColor,
            iconResIds[item.data.iconName] ?: R.drawable.ic_ico_generic,
            item.data.noLabel,
            item.data.yesLabel,
            item.data.question
        )
    }

    /**
     * Rebuilds the rows in section order: a Heading when the section has a title, then its chart
     * and interview types, with other types skipped. For example, a titled section with two charts
     * and an untitled one with one interview give four rows. Clearing loading before applyFilter
     * switches every row to its non-shimmer view type.
     */
    private fun rebuildItems() {
        items = arrayListOf()
        sections.flatMapIndexed { i, section ->
            if (section.title != null) {
                items.add(AddItem.Heading(section.title))
            }
            section.types.mapNotNull {
                when (it) {
                    is QuickAddTypeChart -> createChartItem(it)
                    is QuickAddTypeInterview -> createInterviewItem(it)
                    else -> null
                }
            }.also {
                items.addAll(it)
            }
        }
        loading = false
        applyFilter()
    }

    /**
     * On failure the placeholder rows stay and loading stays true, and the error is both shown to
     * the user and recorded.
     */
    private suspend fun fetchSections() {
        val res = runCatching { api.getQuickAddTypes(individualId).await() }
        res.onSuccess {
            sections = it.data
            rebuildItems()
        }
        res.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextQuickAddSections))
            recordEvent(ApiError(it))
        }
    }

    /**
     * Clears the saved mark on the selected row after the given number of milliseconds; returns at
     * once when nothing is selected.
     */
    private suspend fun hideSavedAfter(duration: Long) {
        if (selectedIndex < 0) return
        // Captures the item before the delay, so the saved flag is cleared on that same object
        // even if the selection changes meanwhile. Chart and interview rows both carry the mark.
        val item = visibleItems.getOrNull(selectedIndex) ?: return
        delay(duration)
        when (item) {
            is AddItem.Chart -> item.saved = false
            is AddItem.Interview -> item.saved = false
            is AddItem.Heading -> return
        }
        view?.notifyDataChanged()
    }

    /**
     * Builds the request on a deep copy, so the added fields never land in the row's stored
     * formValue: keys are normalized for the locale, then the individual id, increment flag, type,
     * time zone, source and any server unit are added.
     */
    private suspend fun save() {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Chart ?: return
        val form = item.formValue.deepCopy()
        form.normalizeMapKeys(localeInfo.instance)
        form.addProperty("individual-id", individualId)
        form.addProperty("increment-metric", true)
        form.addProperty("type", item.type)
        form.addProperty("tz", tardis.timeZone())
        form.addProperty("source", "samplehealth-android")
        item.serverUnit?.let { form.addProperty("input-unit", it) }
        // The row is looked up again after the await because the selection may have changed while
        // waiting; on failure the form reopens with the entered values still in formValue.
        runCatching { api.addChartReading(item.type, form).await() }.fold(
            onSuccess = {
                val item2 = visibleItems.getOrNull(selectedIndex) as? AddItem.Chart
                if (item2 != null) {
                    item2.saving = false
                    item2.saved = true
                    view?.notifyDataChanged()
                    // Suspends for the 2000 ms delay, so this coroutine stays active until the
                    // saved mark is cleared.
                    hideSavedAfter(2_000)
                }
            },
            onFailure = {
                val item2 = visibleItems.getOrNull(selectedIndex) as? AddItem.Chart
                if (item2 != null) {
                    item2.formVisible = true
                    item2.saving = false
                    view?.notifyDataChanged()
                }
                view?.showGenericError(localize(R.string.genericErrorContextQuickAddMetric))
                recordEvent(ApiError(it))
            }
        )
    }

    /**
     * Starts the interview for the selected row by its id. On success the row shows saved, and a
     * dialog opens only when the response names an active question. Because hideSavedAfter
     * suspends first, the dialog opens about 2000 ms later.
     */
    private suspend fun startInterview() {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Interview ?: return
        val body = QuickAddInterviewStartRequest(item.id)
        runCatching { api.startQuickAddInterview(individualId, body).await() }.fold(
            onSuccess = {
                val item2 = visibleItems.getOrNull(selectedIndex) as? AddItem.Interview ?: return@fold
                item2.formVisible = false
                item2.saving = false
                item2.saved = true
                view?.notifyDataChanged()
                hideSavedAfter(2_000)
                val interview = it.data.attributes
                val questionId = interview.activeQuestionId
                if (questionId != null) {
                    view?.showInterviewDialog(it.data.id, questionId, interview.blocking)
                }
            },
            onFailure = {
                val item2 = visibleItems.getOrNull(selectedIndex) as? AddItem.Interview
                if (item2 != null) {
                    item2.formVisible = true
                    item2.saving = false
                    view?.notifyDataChanged()
                }
                view?.showGenericError(localize(R.string.genericErrorContextQuickAddSurvey))
                recordEvent(ApiError(it))
            }
        )
    }

    /**
     * Matches chart and interview titles case-insensitively as substrings, using the default
     * locale; headings always pass, so a heading can stay with no rows under it. For example, the
     * query "Blo" keeps "Blood Pressure" and every heading, and an empty query shows all rows.
     */
    private fun applyFilter() {
        if (searchQuery.isNotEmpty()) {
            visibleItems = items.filter {
                when (it) {
                    is AddItem.Chart -> it.title.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))
                    is AddItem.Interview -> it.title.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))
                    else -> true
                }
            }
        } else {
            visibleItems = items
        }
        view?.notifyDataChanged()
    }

    /**
     * Closes the interview row's form once its dialog is dismissed, leaving the selection in
     * place.
     */
    override fun onInterviewDismissed() {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Interview ?: return
        item.formVisible = false
        item.saving = false
        view?.notifyDataChanged()
    }

    override val count: Int get() = visibleItems.size

    /**
     * Scrolls back only when the selected index lies inside the filtered list.
     */
    override fun onLoadRequested() {
        if (selectedIndex < 0 || selectedIndex >= visibleItems.size) return
        view?.scrollToPosition(selectedIndex)
    }

    /**
     * Hides the form and marks the row saving before launching save, so the row shows progress
     * meanwhile; only chart rows take this path.
     */
    override fun refresh() {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Chart ?: return
        item.formVisible = false
        item.saving = true
        view?.notifyDataChanged()
        launch { save() }
    }

    /**
     * Returns a validation error only for SleepAnalysis charts whose beginTime and endTime both
     * parse and span more than 23 whole hours; missing or unparseable values give no error. For
     * example, 22:00 to 21:30 the next day is 23h30m, toHours gives 23 and it passes, while 22:00
     * to 22:00 the next day gives 24 and fails.
     */
    override fun createItemBinding(item: AddItem, formValue: JsonObject): FormView.Error? {
        var error: FormView.Error? = null
        if (item is AddItem.Chart && item.type == "SleepAnalysis") {
            val beginRaw = formValue.get("beginTime")?.asString
            val endRaw = formValue.get("endTime")?.asString
            if (beginRaw != null && endRaw != null) {
                val begin = beginRaw.parseDateTimeOrNull()
                val end = endRaw.parseDateTimeOrNull()
                if (begin != null && end != null) {
                    val diff = Duration.between(begin, end)
                    if (diff.toHours() > 23) {
                        error = FormView.Error(localize(R.string.inputValidationSleepExceedsMax))
                    }
                }
            }
        }
        return error
    }

    /**
     * Cancels first because selectedIndex points into the list that applyFilter is about to
     * replace.
     */
    override fun onSearchTextChanged(text: String) {
        onCancel()
        searchQuery = text
        applyFilter()
    }

    /**
     * Walks all items, not just the visible ones, closing any open form; chart rows also lose
     * their entered values. It notifies only on a change but always clears the selection.
     */
    override fun onCancel() {
        var changed = false
        for (item in items) {
            if (item is AddItem.Chart && item.formVisible) {
                item.formVisible = false
                item.formValue = JsonObject()
                changed = true
            }
            if (item is AddItem.Interview && item.formVisible) {
                item.formVisible = false
                changed = true
            }
        }
        if (changed) {
            view?.notifyDataChanged()
        }
        selectedIndex = -1
    }

    /**
     * Closes any open form, then opens the clicked chart or interview row; a heading click only
     * cancels. A chart whose schema order includes time gets the current time, formatted in the
     * clock's zone, as its starting value.
     */
    override fun onItemClick(position: Int) {
        onCancel()

        val item = visibleItems.getOrNull(position) as? AddItem.Chart
        if (item != null) {
            selectedIndex = position
            item.formVisible = true
            item.formValue = JsonObject()
            if (item.formSchema?.order?.contains("time") == true) {
                val now = tardis.now(true)
                item.formValue.addProperty("time", now.formatServerDateTimeInZone(tardis))
            }
            view?.notifyDataChanged()
        }

        val item2 = visibleItems.getOrNull(position) as? AddItem.Interview
        if (item2 != null) {
            selectedIndex = position
            item2.formVisible = true
            view?.notifyDataChanged()
        }
    }

    /**
     * Positions out of range and rows that are neither headings nor interviews get the chart tags;
     * while loading, each kind uses its shimmer tag.
     */
    override fun getItemViewType(position: Int): Int {
        val item = visibleItems.getOrNull(position)
        return if (item is AddItem.Heading) {
            if (loading) TAG_HEADING_SHIMMER else TAG_HEADING
        } else if (item is AddItem.Interview) {
            if (loading) TAG_INTERVIEW_SHIMMER else TAG_INTERVIEW
        } else {
            if (loading) TAG_CHART_SHIMMER else TAG_CHART
        }
    }

    /**
     * Each attach starts a fresh fetch of the sections.
     */
    override fun attach(view: AddView) {
        super.attach(view)
        launch {
            fetchSections()
        }
    }

    override fun renderItem(view: ItemBinder<AddItem>, position: Int, getItemViewType: () -> Int) {
        val item = visibleItems.getOrNull(position) ?: return
        view.setItem(item)
    }

    /**
     * Keeps the latest form value from the view on the selected chart row; save later sends a copy
     * of it.
     */
    override fun onFormChanged(formValue: JsonObject) {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Chart ?: return
        item.formValue = formValue
    }

    /**
     * Sends the interview start again for the selected interview row, showing progress while it
     * runs.
     */
    override fun onRetry() {
        val item = visibleItems.getOrNull(selectedIndex) as? AddItem.Interview ?: return
        item.formVisible = false
        item.saving = true
        view?.notifyDataChanged()
        launch {
            startInterview()
        }
    }

    /**
     * View type tags for the list; each row kind has a normal and a shimmer value.
     */
    companion object {
        private const val TAG_CHART = 4
        private const val TAG_CHART_SHIMMER = 5
        private const val TAG_HEADING = 0
        private const val TAG_HEADING_SHIMMER = 1
        private const val TAG_INTERVIEW = 2
        private const val TAG_INTERVIEW_SHIMMER = 3
    }
}
