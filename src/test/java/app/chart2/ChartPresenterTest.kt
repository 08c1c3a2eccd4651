/*
 * Drives the chart presenter's presentChart with hand-built chart details and a fixed week of
 * readings, checking which view method each graph type reaches. The presenter is never attached:
 * presentChart takes the recorder's view directly, and every call is read back from the recorder.
 * JUnit builds a new instance per test, so each test starts with an empty recorder.
 */
package app.chart2

import android.app.Application
import app.careplan.recorder
import app.chart.ChartViewData
import app.landing.AccountStandIn
import app.time.Clock
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChartPresenterTest {

    private val standIn = AccountStandIn()
    private val view = recorder<ChartView2>()
    private lateinit var presenter: ChartPresenter
    /**
     * 2024-03-03 is a Sunday and 2024-03-09 a Saturday, so a week scope yields labels from Sun
     * through Sat.
     */
    private val week = ChartReadingsMeta(start = "2024-03-03 00:00:00", end = "2024-03-09 23:59:59")
    private val readings = listOf(ChartReading(time = "2024-03-04 07:30:00", value = 182.4))

    @Before
    fun setUp() {
        standIn.start()
        // A system clock pinned to UTC, so readings and day labels fall on the dates written in
        // the strings.
        presenter = ChartPresenter(standIn.localeInfo, Clock(org.threeten.bp.Clock.system(ZoneOffset.UTC)),
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun eachGraphTypeGoesToItsChartWithTheScopesAxisLabels() {
        presenter.presentChart(view.view, "BodyMass", "week", ChartDetails(graphType = "line", readings = readings), week)
        // The fifth argument of the one showLineChartData call carries the axis labels.
        val data = view.args("showLineChartData").single()[4] as ChartViewData
        assertEquals(listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), data.labels)

        presenter.presentChart(view.view, "BloodGlucose", "week", ChartDetails(graphType = "scatter", readings = readings), week)
        presenter.presentChart(view.view, "Steps", "week", ChartDetails(graphType = "column", readings = readings), week)
        presenter.presentChart(view.view, "HeartRate", "week", ChartDetails(graphType = "summary", readings = readings), week)
        // Legend calls may come between the chart calls, so they are filtered out. Column maps to
        // the bar chart and summary to the line chart with context.
        assertEquals(listOf("showLineChartData", "showScatterChartData", "showBarChartData", "showLineChartWithContext"),
            view.names().filter { it != "showLegend" })
    }

    @Test
    fun withNoReadingsTheNoDataTextShows() {
        presenter.presentChart(view.view, "BodyMass", "month", ChartDetails(noDataText = "No readings yet."), week)

        // With no readings, showNoData is the only call, with no legend, even for a month scope.
        assertEquals(listOf("showNoData"), view.names())
        assertEquals("No readings yet.", view.last("showNoData"))
    }
}
