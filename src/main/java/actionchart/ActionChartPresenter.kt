/*
 * Shows one action's daily achievements as a scatter chart over a week, a month or a picked date
 * range, and exports that range as a PDF. openChart stores the action and runs the first refresh.
 * Every later range change rewrites startDate and endDate and calls refresh, which updates the
 * range labels and launches a fetch. The fetch captures the range it asked for and drops the reply
 * if the range has moved since. The export creates a report on the server, downloads its content
 * and writes it to a file on the IO dispatcher.
 */
package actionchart

import app.common.data.SelectOption
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.caredb.ActionAchievement
import com.melmenex.myhealth.models.caredb.chartAbleValue
import com.melmenex.myhealth.models.caredb.chartScaleValue
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartGraphType
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.ChartValueMapping
import com.melmenex.myhealth.models.showboat.ReporterLocalStorage
import com.melmenex.myhealth.models.showboat.ReporterReport
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.formatServerDateTime
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * The achievement history of one action as a chart over a week or a month, with export to a PDF
 * report. The screen's controls reach it under ChartContract's names: the scope select calls
 * showError(scope), the previous and next arrows showEmpty and dismissLoading, the date inputs
 * showStartDate and showEndDate, and the share button showLoading.
 */
class ActionChartPresenter(
    private val tardis: Clock,
    private val fileManager: FileManager,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ChartView>(dataManager, i18n, dispatcher, Page.ActionsAcheivementHistory), ChartContract {

    /**
     * Both APIs are read from the session store once, when the presenter is built.
     */
    private val careDbApi = dataManager.sessionStore.careDbApi
    private val showboatApi = dataManager.sessionStore.showboatApi

    /**
     * These stay empty until openChart sets them. With an empty actionType, the chart falls to the
     * plain-value kind.
     */
    private var actionId = ""
    private var actionName = ""
    private var actionType = ""
    private var scope = SCOPE_WEEK
    /**
     * The range starts as the week holding today: seven days, from atStartOfWeek through
     * plusDays(6).
     */
    private var startDate: LocalDate = tardis.today().atStartOfWeek()
    private var endDate: LocalDate = startDate.plusDays(6)

    /** The chart type the chart views draw an action's readings as. */
    private val chartType: String
        get() = when (actionType) {
            "able" -> "ActionAble"
            "scale" -> "ActionScaleValue"
            else -> "ActionValue"
        }

    override fun openChart(view: ChartView, actionId: String, actionName: String, actionType: String) {
        super.attach(view)
        this.actionId = actionId
        this.actionName = actionName
        this.actionType = actionType
        view.showChartSeries(
            listOf(
                SelectOption(localize(R.string.actionChartScopeWeek), value = SCOPE_WEEK),
                SelectOption(localize(R.string.actionChartScopeMonth), value = SCOPE_MONTH)
            ),
            scope
        )
        // The view is put in its empty, refreshing state, with export set to false, before the
        // first fetch is launched.
        view.setEmptyVisible(true)
        view.setRefreshing(true)
        view.setExportEnabled(false)
        refresh()
    }

    /** The scope select: the range becomes the week or month around its current start. */
    override fun showError(error: String?) {
        // Any value but SCOPE_MONTH, null included, selects week. setRange then snaps the current
        // start to the start of that week or month.
        scope = if (error == SCOPE_MONTH) SCOPE_MONTH else SCOPE_WEEK
        setRange(startDate)
        refresh()
    }

    /** The previous arrow: one week or month back. */
    override fun showEmpty() {
        // The step is taken from startDate and then snapped by setRange, so after a picked range
        // it lands on a whole week or month.
        setRange(if (scope == SCOPE_MONTH) startDate.minusMonths(1) else startDate.minusWeeks(1))
        refresh()
    }

    /** The next arrow: one week or month on. */
    override fun dismissLoading() {
        setRange(if (scope == SCOPE_MONTH) startDate.plusMonths(1) else startDate.plusWeeks(1))
        refresh()
    }

    /**
     * A picked start past the end pulls the end up to it, so the range never inverts. Unlike the
     * scope select and the arrows, this does not snap the range.
     */
    override fun showStartDate(date: LocalDate) {
        startDate = date
        if (endDate.isBefore(date)) endDate = date
        refresh()
    }

    /**
     * Likewise, an end before the start pulls the start back to it.
     */
    override fun showEndDate(date: LocalDate) {
        endDate = date
        if (startDate.isAfter(date)) startDate = date
        refresh()
    }

    /** The share button: a PDF report of the chart, saved and handed to the view to share. */
    override fun showLoading() {
        // Export is set true while the report runs, and both outcomes in exportReport set it back
        // to false.
        view?.setExportEnabled(true)
        launch { exportReport() }
    }

    private fun setRange(from: LocalDate) {
        // For example, a start on the 15th of a 30-day month gives the 1st to the 30th.
        // plusMonths(1).minusDays(1) lands on the last day whatever the month's length.
        if (scope == SCOPE_MONTH) {
            startDate = from.withDayOfMonth(1)
            endDate = startDate.plusMonths(1).minusDays(1)
        } else {
            startDate = from.atStartOfWeek()
            endDate = startDate.plusDays(6)
        }
    }

    private fun rangeLabel(): String =
        "${startDate.formatDate(DateFormat.DateMedium)} - ${endDate.formatDate(DateFormat.DateMedium)}"

    /**
     * The labels change at once, and the chart follows when the launched fetch returns.
     */
    private fun refresh() {
        view?.showFromDate(startDate)
        view?.showToDate(endDate)
        view?.showTitle(rangeLabel())
        launch { fetchAchievements() }
    }

    /** A response for a range the user has since left is dropped, so the latest range wins. */
    private suspend fun fetchAchievements() {
        // The range is captured before the suspending call, so the check after it can tell whether
        // the user moved on.
        val from = startDate
        val to = endDate
        runCatching {
            // dateLt is the day after the end, an exclusive bound. A range ending on the 7th
            // therefore asks for dates before the 8th and keeps its last day.
            careDbApi.getActionDailyAchievementHistoryAsync(
                actionId,
                dateGte = from.formatServerDate(),
                dateLt = to.plusDays(1).formatServerDate()
            ).await()
        }.onSuccess { response ->
            if (from != startDate || to != endDate) return@onSuccess
            // Days whose answer or date gives no reading are dropped rather than failing the whole
            // chart.
            val readings = response.data.mapNotNull { it.attributes.toReading() }
            val details = ChartDetails(
                chartTitle = actionName,
                chartValueMappings = valueMappings(),
                graphType = ChartGraphType.Scatter,
                noDataText = localize(R.string.actionChartNoData),
                readOnly = true,
                readings = readings
            )
            // The end is the start of the day after endDate, matching the exclusive bound of the
            // query.
            val meta = ChartReadingsMeta(
                start = startDate.atStartOfDay().formatServerDateTimeInZone(tardis),
                end = endDate.plusDays(1).atStartOfDay().formatServerDateTimeInZone(tardis),
                rangeLabel = rangeLabel()
            )
            view?.showChart(scope, chartType, details, meta)
        }.onFailure { error ->
            view?.showGenericError(localize(R.string.genericErrorContextGetActionHistory))
            recordEvent(ApiError(error))
        }
    }

    /** A day's answer as a reading at noon of that day; a day with no answer of the type gives none. */
    private fun ActionAchievement.toReading(): ChartReading? {
        // Able and scale answers go through chartAbleValue and chartScaleValue, and other types
        // use the raw value. A null from any branch yields no reading.
        val value = when (actionType) {
            "able" -> chartAbleValue()
            "scale" -> chartScaleValue()
            else -> value
        } ?: return null
        // A date string that fails to parse also yields no reading instead of throwing.
        val day = runCatching { LocalDate.parse(date) }.getOrNull() ?: return null
        val noon = day.atTime(12, 0)
        return ChartReading(
            localTime = noon.formatServerDateTime(),
            time = noon.formatServerDateTimeInZone(tardis),
            value = value
        )
    }

    /**
     * Able answers map to 1.0 for no and 2.0 for yes. Scale answers map to 1.0 through 5.0, from
     * strongly disagree to strongly agree. Other types get null and so no value labels.
     */
    private fun valueMappings(): List<ChartValueMapping>? = when (actionType) {
        "able" -> listOf(
            ChartValueMapping(localize(R.string.no), 1.0),
            ChartValueMapping(localize(R.string.yes), 2.0)
        )
        "scale" -> listOf(
            ChartValueMapping(localize(R.string.actionScaleStronglyDisagree), 1.0),
            ChartValueMapping(localize(R.string.actionScaleDisagree), 2.0),
            ChartValueMapping(localize(R.string.actionScaleNeutral), 3.0),
            ChartValueMapping(localize(R.string.actionScaleAgree), 4.0),
            ChartValueMapping(localize(R.string.actionScaleStronglyAgree), 5.0)
        )
        else -> null
    }

    private suspend fun exportReport() {
        runCatching {
            // The report's path encodes the action id, the scope and the current start and end
            // dates.
            val request = PostRequest(
                PostRecord(
                    "reporter-reports",
                    ReporterReport(
                        fullPath = "/actions/$actionId/history?scope=$scope" +
                            "&start=${startDate.formatServerDate()}&end=${endDate.formatServerDate()}",
                        individualId = prefs.individualId,
                        localStorage = ReporterLocalStorage(lastActivity = System.currentTimeMillis())
                    )
                )
            )
            // The report is created first, and its returned id is then used to fetch the rendered
            // content.
            val report = showboatApi.createReporterReport(request).await()
            val content = showboatApi.getReporterReportContent(report.data.id).await()
            // File creation and the copy run on the IO dispatcher, and the file becomes the result
            // passed to onSuccess.
            withContext(Dispatchers.IO) {
                // An empty action name is replaced by "action", which gives a name of the form
                // action-<start date>.pdf.
                val file = fileManager.createNamedFile("${actionName.ifEmpty { "action" }}-${startDate.formatServerDate()}.pdf")
                // use closes both the response body and the file stream, even if the copy throws.
                content.use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
                file
            }
        }.onSuccess { file ->
            view?.setExportEnabled(false)
            view?.showExportedFile(file)
        }.onFailure { error ->
            view?.setExportEnabled(false)
            view?.showGenericError(localize(R.string.genericErrorContextExportActionHistory))
            recordEvent(ApiError(error))
        }
    }

    companion object {
        /**
         * These strings are also the scope select's option values and the scope query parameter of
         * the export path.
         */
        const val SCOPE_WEEK = "week"
        const val SCOPE_MONTH = "month"
    }
}
