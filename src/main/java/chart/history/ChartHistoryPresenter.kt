package chart.history

import app.api.ShowboatApi
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.RawListResponseWithMeta
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.ChartUnit
import com.melmenex.myhealth.models.showboat.DeleteReadingRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.centivo.participant.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.TextStyle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

private const val PAGE_SIZE = 100
private const val TYPE_CHART = 1
private const val TYPE_CHART_HISTORY = 0
private const val TYPE_HEADER = 2

class ChartHistoryPresenter(
  private val chartInfoManager: ChartInfoManager,
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<ChartView>(dataManager, i18n, dispatcher), ChartHistoryPresenterContract {

  private val chartApi: ShowboatApi = dataManager.sessionStore.showboatApi
  /**
   * Starts with three empty Reading rows so the list has items before any page arrives; a
   * first-page success in fetchReadings clears them, and a failed first fetch clears them too.
   */
  private val listItems = arrayListOf<ChartItem>(ChartItem.Reading(), ChartItem.Reading(), ChartItem.Reading())
  /**
   * Raw readings in fetch order. Each ChartItem.Reading holds a readingIndex into this list, so
   * setRange and showRange resolve rows through it, and fetchReadings clears both lists together.
   */
  private val readings = arrayListOf<ChartReading>()
  private var chartUnit: ChartUnit? = null
  private var chartType = ""
  private var isFirstPage = true
  private var isReadOnly = true
  /**
   * Date behind the last month heading added; resetPaging nulls it so the next load starts with a
   * fresh heading.
   */
  private var lastReadingDate: LocalDate? = null
  private var pageOffset = 0
  private var pageTotal = 0
  /**
   * Metadata of the latest successful response; its next and previous ranges drive loadHistory and
   * refresh, and its start/end feed showError.
   */
  private var readingsMeta = ChartReadingsMeta()
  /**
   * Start timestamp sent with each fetch unless overridden; every successful response replaces it
   * with the start the server returns.
   */
  private var rangeStart: String? = null
  private var scope = ""
  override val count: Int
    get() = listItems.size

  /**
   * Moves to the range after the current one. It shows the next range's label at once, resets
   * paging and fetches from readingsMeta.next.start.
   */
  override fun loadHistory() {
    view?.showMessage(readingsMeta.next.rangeLabel)

    resetPaging()
    rangeStart = readingsMeta.next.start
    view?.showLoading()
    launch { fetchReadings() }
  }

  /**
   * Builds a delete request for the reading row at position. Headings and out-of-range positions
   * are ignored.
   */
  override fun setRange(position: Int) {
    (listItems.getOrNull(position) as? ChartItem.Reading)?.run {
      val reading = readings[readingIndex]
      // Sleep readings are deleted by span, with endTime being the reading time plus value taken
      // as minutes: 22:00 with value 480 gives 06:00 the next day, and a null value gives a
      // zero-length span. Other chart types are deleted by time alone.
      val deleteRequest = when (chartType) {
        "SleepAnalysis" -> DeleteReadingRequest(
          individualId = prefs.individualId,
          beginTime = reading.time,
          endTime = parseServerDateTimeToLocal(reading.time, tardis)
            .plusMinutes((reading.value ?: 0).toLong())
            .formatServerDateTimeInZone(tardis)
        )
        else -> DeleteReadingRequest(
          individualId = prefs.individualId,
          time = reading.time
        )
      }
      launch { deleteReading(deleteRequest) }
    }
  }

  /**
   * Opens the reading at position only when the chart is writable; heading rows do nothing.
   */
  override fun showRange(position: Int) {
    if (isReadOnly) {
      return
    }

    (listItems.getOrNull(position) as? ChartItem.Reading)?.run {
      view?.showReading(chartType, readings[readingIndex])
    }
  }

  /**
   * Indexes listItems directly, so an out-of-range position throws here, unlike renderItem.
   */
  override fun getItemViewType(position: Int) = when (listItems[position]) {
    is ChartItem.Heading -> TYPE_HEADER
    is ChartItem.Reading -> if (isFirstPage) TYPE_CHART else TYPE_CHART_HISTORY
  }

  override fun isRangeEnabled(position: Int) = !isReadOnly

  /**
   * Mirror of loadHistory for the range before the current one, using readingsMeta.previous.
   */
  override fun refresh() {
    view?.showMessage(readingsMeta.previous.rangeLabel)

    resetPaging()
    rangeStart = readingsMeta.previous.start
    view?.showLoading()
    launch { fetchReadings() }
  }

  /**
   * Switches to a new scope and reloads from page zero; passing the scope already shown does
   * nothing.
   */
  override fun showError(scope: String) {
    if (this.scope == scope) {
      return
    }

    this.scope = scope
    resetPaging()
    rangeStart = null
    var startOverride: String? = null

    // Start and end stay empty until a response has filled readingsMeta.
    if (readingsMeta.run { start.isNotEmpty() && end.isNotEmpty() }) {
      val chartStart = parseServerDateTimeToLocal(readingsMeta.start, tardis)
      val chartEnd = parseServerDateTimeToLocal(readingsMeta.end, tardis)
      val now = tardis.now()

      // keep the shown range's start unless it contains the current time
      if (!chartStart.isBefore(now) || !chartEnd.isAfter(now)) {
        // Example: the shown range is 1 Jan to 8 Jan and now is 3 Mar, so the new scope is fetched
        // from 1 Jan. If now lay strictly inside the range, the override stays null, and with
        // rangeStart nulled above, the request carries a null start.
        startOverride = readingsMeta.start
      }
    }

    view?.showLoading()
    launch { fetchReadings(startOverride) }
  }

  /**
   * Entry point that must come first. It attaches the view and sets the chartType and scope that
   * every request uses. Only the offsets are reset here; isFirstPage and lastReadingDate keep
   * their current values.
   */
  override fun showChart(view: ChartView, chartType: String, scope: String, start: String) {
    super<BasePresenter>.attach(view)

    this.chartType = chartType
    this.scope = scope
    rangeStart = start
    pageOffset = 0
    pageTotal = 0
    launch { fetchChartInfo() }
  }

  private suspend fun deleteReading(request: DeleteReadingRequest) {
    val result = runCatching { chartApi.deleteChartReading(chartType, request).await() }

    // A successful delete resets paging and reloads chart info, which in turn refetches readings
    // from offset zero.
    if (result.isSuccess) {
      resetPaging()
      view?.showEmpty()
      launch { fetchChartInfo() }
    } else {
      result.exceptionOrNull()?.let { error ->
        view?.showGenericError(
          localize(R.string.genericErrorContextDeleteReading)
        )
        recordEvent(ApiError(error))
      }
    }
  }

  /**
   * Picks this chartType's entry from the individual's info map. Readings are fetched even when
   * there is no entry; the title, scopes, read-only flag and unit then keep their prior values.
   */
  private suspend fun fetchChartInfo() {
    val result = runCatching { chartInfoManager.getInfoMapAsync(prefs.individualId).await() }

    if (result.isSuccess) {
      val chart = result.getOrThrow()[chartType]

      if (chart != null) {
        applyChart(chart)
      }

      launch { fetchReadings() }
    } else {
      result.exceptionOrNull()?.let { error ->
        view?.showGenericError(localize(R.string.genericErrorContextChartInfo))
        recordEvent(ApiError(error))
      }
    }
  }

  /**
   * A non-null startOverride replaces rangeStart for this request only. Any success then sets
   * rangeStart to the start the server returns.
   */
  private suspend fun fetchReadings(startOverride: String? = null) {
    val result = runCatching {
      chartApi.getChartReadingsAsync(
        chartType = chartType,
        cHealthId = prefs.individualId,
        scopeType = scope,
        timezone = tardis.timeZoneId(),
        startTimestamp = startOverride ?: rangeStart,
        pageOffset = pageOffset,
        pageLimit = PAGE_SIZE
      ).await()
    }

    if (result.isSuccess) {
      val response = result.getOrThrow()
      readingsMeta = response.meta
      rangeStart = response.meta.start

      // Offset zero marks a fresh load, so old rows are dropped and the empty or list state is
      // chosen from this page. Later pages only append.
      if (pageOffset == 0) {
        isFirstPage = false
        listItems.clear()
        readings.clear()

        if (response.data.isEmpty()) {
          view?.showNoReadings()
          view?.hideReadingList()
        } else {
          view?.hideNoReadings()
          view?.showReadingList()
        }
        view?.hideLoading()
      }

      view?.showMessage(response.meta.rangeLabel)
      pageTotal = response.meta.pageTotal
      appendReadings(response)
    } else {
      result.exceptionOrNull()?.let { error ->
        pageOffset = (pageOffset - PAGE_SIZE).coerceAtLeast(0)
        if (isFirstPage) {
          view?.hideLoading()
          isFirstPage = false
          listItems.clear()
          view?.showEmpty()
        }

        view?.showGenericError(localize(R.string.genericErrorContextChartHistory))
        recordEvent(ApiError(error))
      }
    }
  }

  private fun appendReadings(response: RawListResponseWithMeta<ChartReading, ChartReadingsMeta>) {
    // Base index for the new rows: with 100 readings already held, a new page of 100 gets
    // readingIndex 100 to 199.
    val readingIndex = readings.size
    readings.addAll(response.data)

    for ((index, reading) in response.data.withIndex()) {
      val readingDateTime = parseServerDateTimeToLocal(reading.time, tardis)
      val readingDate = readingDateTime.toLocalDate()
      addMonthHeader(readingDate)

      val chartReading = ChartItem.Reading(
        color = reading.color,
        context = reading.contextLabel,
        day = readingDateTime.dayOfWeek.getDisplayName(TextStyle.FULL, localeInfo.instance),
        diastolic = reading.diastolic?.formatDecimal(),
        diastolicColor = reading.diastolicColor,
        diastolicLabel = if (reading.diastolic != null) {
          localize(R.string.diastolic)
        } else {
          null
        },
        readingIndex = readingIndex + index,
        systolic = reading.systolic?.formatDecimal(),
        systolicColor = reading.systolicColor,
        systolicLabel = if (reading.systolic != null) {
          localize(R.string.systolic)
        } else {
          null
        },
        time = readingDateTime.formatDateTime(DateFormat.Time, localeInfo.instance),
        unit = when (reading.value) {
          1.0 -> chartUnit?.displaySingular
          else -> chartUnit?.displayPlural
        },
        value = reading.valueLabel
      )
      listItems.add(chartReading)
    }

    view?.showEmpty()
  }

  private fun applyChart(chart: Chart) {
    chart.title?.let { view?.setTitle(localize(R.string.chartTypeHistory, mapOf("chartType" to it))) }

    chart.scopes?.let { scopes ->
      val options = scopes.map { SelectOption(label = it.name, value = it.value) }
      view?.showDataSets(options, scope)
    }

    // A null readOnly counts as writable.
    isReadOnly = chart.readOnly == true
    // BloodPressure rows get no unit; their values carry systolic and diastolic labels instead.
    chartUnit = if (chartType == "BloodPressure") null else chart.unit
  }

  private fun addMonthHeader(date: LocalDate) {
    // no headers on month view
    if (scope == "month") return

    val lastDate = lastReadingDate

    // A reading in the same year and month adds no heading. For example, readings on 28 May and 3
    // May share one heading, and a later 2 April reading adds another.
    if (lastDate != null && lastDate.year == date.year && lastDate.monthValue == date.monthValue) {
      return
    }

    lastReadingDate = date
    listItems.add(
      ChartItem.Heading(
        date.formatDate(
          DateFormat.MonthYear,
          localeInfo.instance
        )
      )
    )
  }

  /**
   * Leaves listItems and readings intact; fetchReadings clears them when the offset-zero page
   * arrives.
   */
  private fun resetPaging() {
    lastReadingDate = null
    pageOffset = 0
    pageTotal = 0
    isFirstPage = true
  }

  override fun renderItem(view: ItemBinder<ChartItem>, position: Int, countProvider: () -> Int) {
    // Positions past the end are skipped rather than throwing.
    listItems.getOrNull(position)?.let { view.setItem(it) }
  }

  override fun reload() {
    // Loads the next page only while more remain. With pageTotal 250, offsets go 0, 100 and 200,
    // then stop because 300 is not below 250.
    if (pageOffset + PAGE_SIZE < pageTotal) {
      pageOffset += PAGE_SIZE
      launch { fetchReadings() }
    }
  }

  companion object
}
