/*
 * Turns chart details and reading metadata into one call on the chart view. presentChart attaches
 * the view, stores the chart type, scope, details and meta, then calls updateChart. updateChart
 * converts meta's start and end to local time and builds axis labels for the scope. It then picks
 * a view method from the graph type and chart type. The stored fields are overwritten on each
 * call, and updateChart reads only them, so they must be set before it runs.
 */
package app.chart2

import org.threeten.bp.Duration
import app.chart.ChartViewData
import app.data.DataManager
import app.time.Clock
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import kotlinx.coroutines.CoroutineDispatcher
import org.threeten.bp.format.TextStyle
import org.threeten.bp.LocalDateTime

class ChartPresenter constructor(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<ChartView2>(dataManager, i18n, dispatcher), ChartPresenterContract {

    /**
     * Empty until presentChart runs. An empty scope matches no case in buildAxisLabels and yields
     * no labels.
     */
    private var chartType: String = ""
    private var scope: String = ""
    private var details: ChartDetails = ChartDetails()
    private var meta: ChartReadingsMeta = ChartReadingsMeta()

    private fun updateChart() {
        val start = parseServerDateTimeToLocal(meta.start, tardis)
        val end = parseServerDateTimeToLocal(meta.end, tardis)
        val axisData = buildAxisLabels(start, end)

        // Axis labels are built even when there are no readings. In that case only the no-data
        // text is shown, as an empty string when none is given, and no legend is shown.
        if (details.readings.isEmpty()) {
            view?.showNoData(details.noDataText ?: "")
        } else {
            val chartData = ChartViewData(
                details.chartValueMappings,
                details.readings,
                axisData
            )
            // Unknown graph types fall back to the simple scatter view. For scatter charts the
            // chart type also chooses between the context, blood-glucose and simple variants; only
            // the blood-glucose call omits the chart type.
            when (details.graphType) {
                "line" -> view?.showLineChartData(chartType, scope, start, end, chartData)
                "summary" -> view?.showLineChartWithContext(
                    chartType,
                    scope,
                    start,
                    end,
                    chartData
                )
                "column" -> view?.showBarChartData(chartType, scope, start, end, chartData)

                "scatter" -> when (chartType) {
                    "ActionAble", "ActionScaleValue" -> {
                        view?.showScatterChartWithContext(
                            chartType,
                            scope,
                            start,
                            end,
                            chartData
                        )
                    }
                    "BloodGlucose" -> {
                        view?.showScatterChartData(scope, start, end, chartData)
                    }
                    else -> {
                        view?.showScatterChartSimple(chartType, scope, start, end, chartData)
                    }
                }

                else -> view?.showScatterChartSimple(chartType, scope, start, end, chartData)
            }
            // The legend follows whichever chart was drawn, as an empty list when details has
            // none.
            view?.showLegend(details.chartLegendItems ?: emptyList())
        }
    }

    /**
     * Only custom uses end; every other scope counts from start alone, and any scope not listed
     * returns an empty list.
     */
    private fun buildAxisLabels(start: LocalDateTime, end: LocalDateTime): List<String> {
        val locale = localeInfo.instance
        val list = mutableListOf<String>()

        when (scope) {
            "day" -> {
                // Two passes give six labels: 12, 4, 8, 12, 4, 8.
                for (i in 0..1) {
                    list.add("12")
                    list.add("4")
                    list.add("8")
                }
            }
            "week" -> {
                // Seven short weekday names in the locale, starting at the start date's weekday; a
                // Monday start gives Mon through Sun in English.
                for (i in 0..6) {
                    val date = start.plusDays(i.toLong())
                    list.add(date.dayOfWeek.getDisplayName(TextStyle.SHORT, locale))
                }
            }
            "month" -> {
                // One label per day of the start's month, e.g. February of a leap year gives 1 to
                // 29.
                val lastDayOfMonth = start.month.length(start.toLocalDate().isLeapYear)
                for (i in 1..lastDayOfMonth) {
                    list.add(i.toString())
                }
            }
            "year" -> {
                // Twelve short month names beginning at the start's month; the 3months case below
                // builds the first three the same way.
                for (i in 0..11) {
                    val date = start.plusMonths(i.toLong())
                    list.add(date.month.getDisplayName(TextStyle.SHORT, locale))
                }
            }
            "3months" -> {
                for (i in 0..2) {
                    val date = start.plusMonths(i.toLong())
                    list.add(date.month.getDisplayName(TextStyle.SHORT, locale))
                }
            }
            "30days" -> {
                // Day-of-month numbers across 30 consecutive days, wrapping at the end of a month:
                // a 20 January start gives 20 to 31, then 1 to 18.
                var date = start.toLocalDate()
                for (i in 1..30) {
                    list.add(date.dayOfMonth.toString())
                    date = date.plusDays(1)
                }
            }
            "custom" -> {
                // Whole days are truncated before one is added. For example, 1 January 00:00 to 10
                // January 23:59 gives 9 + 1 = 10 labels. A span above 32 days gets no labels at
                // all.
                val daysBetween =
                    Duration.between(start, end).toDays().toInt() + 1 // one less day in actual count
                if (daysBetween in 0..32) {
                    var date = start.toLocalDate()
                    for (i in 1..daysBetween) {
                        list.add(date.dayOfMonth.toString())
                        date = date.plusDays(1)
                    }
                }
            }
        }
        return list
    }

    override fun presentChart(
        view: ChartView2,
        chartType: String,
        scope: String,
        details: ChartDetails,
        meta: ChartReadingsMeta
    ) {
        // The view is attached before any state is set, so the calls made by updateChart reach
        // this view.
        this.attach(view)
        this.chartType = chartType
        this.scope = scope
        this.details = details
        this.meta = meta
        updateChart()
    }

}
