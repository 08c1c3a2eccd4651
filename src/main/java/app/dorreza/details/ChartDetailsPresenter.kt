/*
 * Shows the details of one chart type. attach starts two independent fetches: chart info (title,
 * add action, scope options, source options) and the readings for the current chartType, scope and
 * range. Paging, scope changes, dismissing the add dialog and changing the data source each reload
 * the readings. Shared state ties these together: readingsMeta from the last successful fetch
 * supplies the previous and next ranges and the check for "now", and chart stays null until the
 * info fetch succeeds. Failed fetches show a localized error and record an ApiError.
 */
package app.dorreza.details

import app.api.ShowboatApi
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.data.DataManager
import app.time.Clock
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.PreferredSourceRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.parseDoubleOrZero
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ChartDetailsPresenter(
    private val chartInfoManager: ChartInfoManager,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ChartDetailsView>(dataManager, i18n, dispatcher),
    ChartDetailsPresenterContract {

    private val chartService: ShowboatApi = dataManager.sessionStore.showboatApi
    /**
     * Only a default; attach replaces it before it launches any fetch.
     */
    private var chartType = "BodyMassLean"
    /**
     * Starts with empty start and end, so onScopeSelected passes no start until a fetch has
     * succeeded.
     */
    private var readingsMeta = ChartReadingsMeta()
    private var scope = "week"
    private var chart: Chart? = null

    /**
     * Null lets the server pick the range. It is set by paging and by each successful details
     * fetch.
     */
    private var rangeStart: String? = null

    override fun attach(view: ChartDetailsView, chartType: String) {
        super.attach(view)
        this.chartType = chartType
        // The two coroutines are not ordered against each other, so the title and scope options
        // may arrive before or after the charts.
        launch { fetchChartInfo() }
        launch { fetchChartDetails() }
    }

    override fun onProgressSelected(progress: String?) {
        view?.showInfoDialog(progress?.parseDoubleOrZero())
    }

    override fun onInfoRequested() {
        view?.showLoading()
        launch { fetchChartDetails() }
    }

    override fun onPreviousDateClicked() {
        // The label changes before the fetch returns. A successful fetch then overwrites it with
        // the server's rangeLabel.
        view?.setDate(readingsMeta.previous.rangeLabel)
        rangeStart = readingsMeta.previous.start
        view?.showLoading()
        launch {
            fetchChartDetails()
        }
    }

    override fun onChartTypeDialogDismissed() {
        view?.showLoading()
        launch { fetchChartDetails() }
    }

    override fun onHistoryClicked() {
        view?.openHistory(chartType, scope, rangeStart ?: "")
    }

    override fun onScopeSelected(scope: String) {
        this.scope = scope
        // Example: if the shown range runs from Monday to Sunday and now falls inside it,
        // startDate is null and the server returns the latest range for the new scope. If the
        // range lies in the past, its start is kept.
        rangeStart = null
        val startDate = if (readingsMeta.start.isNotEmpty() && readingsMeta.end.isNotEmpty()) {
            // If the current range contains "now" DO NOT pass a rangeStart
            // to get the most recent chart for that type + scope
            val metaStart = parseServerDateTimeToLocal(readingsMeta.start, tardis)
            val metaEnd = parseServerDateTimeToLocal(readingsMeta.end, tardis)

            val now = tardis.now()
            // Both comparisons are strict, so a range that starts or ends exactly at now counts as
            // not containing it.
            if (metaStart.isBefore(now) && metaEnd.isAfter(now)) {
                null
            } else {
                readingsMeta.start
            }
        } else {
            null
        }

        view?.showLoading()
        launch { fetchChartDetails(startDate) }
    }

    override fun onNextDateClicked() {
        view?.setDate(readingsMeta.next.rangeLabel)
        rangeStart = readingsMeta.next.start
        view?.showLoading()
        launch {
            fetchChartDetails()
        }
    }

    override fun onAddClicked() {
        view?.showChartTypeDialog(chartType)
    }

    override fun onChangeSourceClicked() {
        // Does nothing until the info fetch has stored a chart that has source options.
        val sources = chart?.sourceOptions ?: return
        val sourceOptions = sources.map { SelectOption(it.label, value = it.value) }
        // Empty when no option is flagged as the owner's preferred source.
        val currentSource = sources
            .firstOrNull { it.ownerPreferredSource == true }
            ?.value ?: ""

        view?.showDataSourceDialog(chart?.title ?: "", sourceOptions, currentSource)
    }

    override fun onDataSourceSelected(source: String) {
        val sources = chart?.sourceOptions ?: return
        val currentSource = sources
            .firstOrNull { it.ownerPreferredSource == true }?.value ?: ""

        // Picking the source that is already preferred makes no network call.
        if (source != currentSource) {
            view?.showLoading()
            launch { savePreferredSource(source) }
        }
    }

    private suspend fun fetchChartDetails(rangeStart: String? = null) {
        val resp = try {
            // Sends the argument as the range start, else the stored start. onScopeSelected clears
            // the stored one first and passes its chosen start. Other callers pass no argument and
            // rely on the stored start.
            chartService.getChartDetailsAsync(
                chartType,
                prefs.individualId,
                scope,
                tardis.timeZoneId(),
                rangeStart ?: this.rangeStart
            ).await()
        } catch (t: Throwable) {
            view?.hideLoading()
            view?.showGenericError(localize(R.string.genericErrorContextChartDetails))
            recordEvent(ApiError(t))
            return
        }

        // readingsMeta is only replaced on success. After a failure, paging still uses the
        // previous and next ranges of the last range that loaded.
        view?.hideLoading()
        readingsMeta = resp.meta
        // Stores the server's start for the range shown, so a goal set, a reading added, the history
        // screen and the source refresh reload this same range.
        this.rangeStart = resp.meta.start
        view?.setDate(resp.meta.rangeLabel)
        // The button text comes from the first data entry and is empty when there is no data.
        view?.setHistoryButtonText(resp.data.getOrNull(0)?.historyButtonLabel ?: "")
        view?.showCharts(chartType, scope, resp.data, resp.meta)
    }

    private suspend fun fetchChartInfo() {
        val info = try {
            chartInfoManager.getInfoMapAsync(prefs.individualId).await()
        } catch (t: Throwable) {
            recordEvent(ApiError(t))
            view?.showGenericError(localize(R.string.genericErrorContextChartInfo))
            return
        }

        // A chartType missing from the map leaves chart null and the title unset.
        info[chartType]?.let { chart ->
            this.chart = chart

            view?.setTitle(chart.title ?: "")
            if (chart.readOnly == true) {
                view?.hideAddAction()
            } else {
                view?.showAddAction()
            }

            chart.scopes?.map { SelectOption(it.name, value = it.value) }?.let {
                view?.setScopeOptions(it, scope)
            }
        }
    }

    private suspend fun savePreferredSource(source: String) {
        // Falls back to an empty id when there is no user record.
        val userId = prefs.getUserRecord()?.id ?: ""
        val request = PreferredSourceRequest(
            individualId = prefs.individualId,
            chartType = chartType,
            source = source
        )
        try {
            chartService.setPreferredSource(userId, request).await()
        } catch (t: Throwable) {
            view?.hideLoading()
            view?.showGenericError(localize(R.string.genericErrorContextSavePreferredSource))
            recordEvent(ApiError(t))
            return
        }

        // clear runs before both reloads are launched. The details reload passes no argument, so
        // it reuses the stored rangeStart and redraws the same range with the new source.
        chartInfoManager.clear()
        launch { fetchChartInfo() }
        launch { fetchChartDetails() }
    }
}
