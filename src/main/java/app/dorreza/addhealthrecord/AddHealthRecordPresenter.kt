/*
 * Loads the chart definition for one chart type, seeds a form value, and posts the finished
 * reading. `attach` stores the chart type and launches the fetch. On success it asks the view to
 * show a form with a localized title. Form edits replace `formValue` through `updateValue`.
 * `saveClicked` turns on loading and launches `save`, which copies the value, adds request
 * metadata and sends it. A failed fetch closes the dialog. A failed save leaves the dialog open.
 */
package app.dorreza.addhealthrecord

import app.charts.ChartInfoManager
import app.data.DataManager
import app.form.FormView
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.normalizeMapKeys
import com.melmenex.myhealth.util.parseDateTimeOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import com.google.gson.JsonObject
import app.time.Clock
import org.threeten.bp.Duration

class AddHealthRecordPresenter(
  private val chartInfoManager: ChartInfoManager,
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<AddHealthRecordView>(dataManager, i18n, dispatcher),
  AddHealthRecordPresenterContract {
  private val api = dataManager.sessionStore.showboatApi

  private var chartType: String = ""
  private var chartInfoMap: Map<String, Chart>? = null
  /**
   * Starts empty, is reset when the schema loads, and is replaced wholesale by each form edit.
   */
  private var formValue = JsonObject()

  private suspend fun fetchChartInfoMap() {
    runCatching {
      chartInfoManager.getInfoMapAsync(
        prefs.individualId
      ).await()
    }.onSuccess {
      chartInfoMap = it
      // If the chart type is missing from the map or has no schema, nothing is shown and no error
      // is raised.
      chartInfoMap?.get(chartType)?.let { chart ->
        chart.schema?.let { formSchema ->
          formValue = JsonObject()

          // The current time is prefilled only when the schema's field order includes "time".
          if (formSchema.order.contains("time")) {
            formValue.addProperty("time", tardis.now(true).formatServerDateTimeInZone(tardis))
          }

          // A chart titled "Weight" becomes "weight" in the title string. A null title yields an
          // empty type.
          val type = (chart.title ?: "").toLowerCase(localeInfo.instance)

          view?.showForm(
            title = this@AddHealthRecordPresenter.localize(
              R.string.addTypeReading,
              mapOf("type" to type)
            ),
            schema = formSchema,
            value = formValue
          )
        }
      }
    }.onFailure { e ->
      view?.showGenericError(localize(R.string.genericErrorContextAddReading))
      // Passing false keeps `onRecordAdded` from firing, since nothing was saved.
      view?.closeDialog(false)
      recordEvent(ApiError(e))
    }
  }

  private suspend fun save() {
    // Metadata goes onto a copy, so `formValue` stays as the form holds it and a retry after
    // failure starts from the same fields.
    formValue.deepCopy().apply {
      normalizeMapKeys(localeInfo.instance)

      addProperty("individual-id", prefs.individualId)
      addProperty("increment-metric", true)
      addProperty("type", chartType)
      addProperty("tz", tardis.timeZoneId())
      addProperty("source", "healthapp-android")

      // Sleep readings are sent without an input unit.
      if (chartType != "SleepAnalysis") {
        chartInfoMap?.get(chartType)?.unit?.value?.let { unitValue ->
          addProperty("input-unit", unitValue)
        }
      }
    }.also { reqBody ->
      runCatching {
        api.addChartReading(chartType, reqBody).await()
      }.onSuccess {
        view?.setSaveLoading(false)
        view?.closeDialog(true)
      }.onFailure { e ->
        view?.setSaveLoading(false)
        view?.showGenericError(localize(R.string.genericErrorContextAddReading))
        recordEvent(ApiError(e))
      }
    }
  }

  override fun attach(view: AddHealthRecordView, chartType: String) {
    super.attach(view)
    this.chartType = chartType

    launch {
      fetchChartInfoMap()
    }
  }

  override fun updateValue(value: JsonObject) {
    formValue = value
    debug("value: $value")
  }

  override fun validateValue(value: JsonObject): FormView.Error? {
    if (chartType == "SleepAnalysis") {
      val begin = value.get("beginTime")?.asString?.let { iso ->
        parseDateTimeOrNull(iso)
      }
      val end = value.get("endTime")?.asString?.let { iso ->
        parseDateTimeOrNull(iso)
      }

      // Sleep spans longer than 23 hours are rejected.
      if (begin != null && end != null) {
        // `toHours` truncates, so 23h59m passes while 24h fails. An end before the begin gives a
        // negative span and also passes.
        if (Duration.between(begin, end).toHours() > 23) {
          return FormView.Error(localize(R.string.inputValidationSleepExceedsMax))
        }
      }
    }

    return null
  }

  override fun saveClicked() {
    view?.setSaveLoading(true)
    launch { save() }
  }

  override fun cancelClicked() {
    view?.closeDialog(false)
  }
}
