/*
 * Drives a screen for editing or deleting one existing chart reading. Each attach stores the chart
 * type and reading, then loads the chart info map; once the chart's form schema is known,
 * requestBody is prefilled from the reading and shown as a form. The view replaces requestBody
 * through onValueChanged. Save sends a copy of it with extra metadata and the reading's previous
 * time or times, while delete asks for confirmation first. Either request closes the view on
 * success, or shows an error and records an ApiError on failure.
 */
package lorrador

import app.api.ShowboatApi
import app.charts.ChartInfoManager
import app.time.Clock
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.DeleteReadingRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.normalizeMapKeys
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import model.EmptyBody
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.data.DataManager

class LorraDorPresenterImpl(
    private val chartInfoManager: ChartInfoManager,
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<LorraDorView>(dataManager, i18n, dispatcher), LorraDorPresenter {

    private val apiService: ShowboatApi = dataManager.sessionStore.showboatApi
    private var chart: Chart? = null

    private var chartType = ""
    private var requestBody = EmptyBody()
    private var reading = ChartReading()
    private var formFilled = false

    override fun attach(view: LorraDorView, chartType: String, reading: ChartReading) {
        super.attach(view)
        // formFilled is cleared only when the type or the reading differs from the last attach.
        // Re-attaching with the same pair leaves it true, so bindChartForm keeps the edits already
        // held in requestBody instead of refilling the form.
        if (this.chartType != chartType || this.reading != reading) formFilled = false
        this.chartType = chartType
        this.reading = reading
        // The info map is fetched on every attach. Until it arrives, chart stays null and
        // onSaveClicked does nothing.
        launch { fetchChartInfoMap() }
    }

    override fun onValueChanged(value: EmptyBody) {
        requestBody = value
    }

    override fun onSaveClicked() {
        // Saving needs the schema because it decides whether the previous reading is sent as a
        // time range or a single time.
        chart?.schema?.let { launch { save(it) } }
    }

    override fun onDeleteClicked() {
        view?.showConfirmDialog(
            localize(R.string.pleaseConfirm),
            localize(R.string.chartReadingConfirmDelete),
        ) {
            launch { deleteReading() }
        }
    }

    private suspend fun deleteReading() {
        view?.setLoading2(true)
        // For SleepAnalysis, reading.value is taken as a duration in seconds. With value 28800,
        // the end time is eight hours after reading.time, reformatted in server form. A null value
        // gives an end equal to the begin.
        val request = if (chartType == "SleepAnalysis") {
            val beginTimeString =
                parseServerDateTimeToLocal(reading.time, tardis)
                    .plusSeconds((reading.value ?: 0).toLong())
            val endTimeString = formatServerDateTimeInZone(beginTimeString, tardis)
            DeleteReadingRequest(
                prefs.individualId,
                beginTime = reading.time,
                endTime = endTimeString,
            )
        } else {
            DeleteReadingRequest(prefs.individualId, time = reading.time)
        }
        // Both outcomes clear the loading state and dismiss the dialog first. Only success closes
        // the view.
        runCatching { apiService.deleteChartReading(chartType, request).await() }
            .onSuccess {
                view?.setLoading2(false)
                view?.dismissConfirmDialog()
                view?.close()
            }
            .onFailure {
                view?.setLoading2(false)
                view?.dismissConfirmDialog()
                view?.showGenericError(localize(R.string.genericErrorContextDeleteReading))
                recordEvent(ApiError(it))
            }
    }

    private suspend fun fetchChartInfoMap() {
        runCatching { chartInfoManager.getInfoMapAsync(prefs.individualId).await() }
            .onSuccess { infoMap ->
                chart = infoMap[chartType]
                bindChartForm()
            }
            .onFailure {
                view?.showGenericError(localize(R.string.genericErrorContextChartInfo))
                recordEvent(ApiError(it))
            }
    }

    private suspend fun save(schema: FormSchema) {
        // The metadata is added to a deep copy, so requestBody keeps only the form fields and a
        // repeated save does not carry the added keys back into the form.
        val normalizedBody = requestBody.deepCopy().also {
            it.normalizeMapKeys(localeInfo.instance)
            it.addProperty("type", chartType)
            it.addProperty("individual-id", prefs.individualId)
            it.addProperty("tz", tardis.timeZoneId())
            it.addProperty("source", "healthco-android")
        }

        // Here the range form is chosen by the schema having beginTime rather than by the chart
        // type, as deleteReading does. The previous time or times identify which stored reading
        // the edit replaces.
        if (schema.properties.containsKey("beginTime")) {
            val beginTimeString =
                parseServerDateTimeToLocal(reading.time, tardis)
                    .plusSeconds((reading.value ?: 0.0).toLong())
            val endTimeString = formatServerDateTimeInZone(beginTimeString, tardis)
            normalizedBody.addProperty("previous-begin-time", reading.time)
            normalizedBody.addProperty("previous-end-time", endTimeString)
        } else {
            normalizedBody.addProperty("previous-time", reading.time)
        }

        // input-unit is sent only when the chart has a unit and the type is not SleepAnalysis.
        chart?.unit?.value?.let { unit ->
            if (chartType != "SleepAnalysis") normalizedBody.addProperty("input-unit", unit)
        }
        view?.setSaveLoading(true)
        runCatching { apiService.editChartReading(chartType, normalizedBody).await() }
            .onSuccess {
                view?.setSaveLoading(false)
                view?.close()
            }
            .onFailure {
                view?.setSaveLoading(false)
                view?.showGenericError(localize(R.string.genericErrorContextLorraDor))
                recordEvent(ApiError(it))
            }
    }

    private fun bindChartForm() {
        chart?.schema?.let {
            // The fill runs once per type and reading pair. Later binds only redisplay the form
            // with the current requestBody.
            if (!formFilled) {
                fillFormFields(it)
                formFilled = true
            }
            view?.showForm(
                localize(
                    R.string.editTypeReading,
                    mapOf("type" to (chart?.title?.lowercase(localeInfo.instance) ?: "")),
                ),
                it,
                requestBody,
            )
        }
    }

    /**
     * Each measurement is copied only when the schema declares that property and the reading's
     * value is non-null. Other fields stay absent from requestBody. The time fields follow the
     * same beginTime test and duration arithmetic as save.
     */
    private fun fillFormFields(schema: FormSchema) {
        if (schema.properties.containsKey("beginTime")) {
            val beginTimeString =
                parseServerDateTimeToLocal(reading.time, tardis)
                    .plusSeconds((reading.value ?: 0.0).toLong())
            val endTimeString = formatServerDateTimeInZone(beginTimeString, tardis)
            requestBody.addProperty("beginTime", reading.time)
            requestBody.addProperty("endTime", endTimeString)
        } else {
            requestBody.addProperty("time", reading.time)
        }
        if (schema.properties.containsKey("diastolic") && reading.diastolic != null) {
            requestBody.addProperty("diastolic", reading.diastolic!!)
        }
        if (schema.properties.containsKey("systolic") && reading.systolic != null) {
            requestBody.addProperty("systolic", reading.systolic!!)
        }
        if (schema.properties.containsKey("value") && reading.value != null) {
            requestBody.addProperty("value", reading.value!!)
        }
        if (schema.properties.containsKey("context") && reading.context != null) {
            requestBody.addProperty("context", reading.context!!)
        }
    }
}
