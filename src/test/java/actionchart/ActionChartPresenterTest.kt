/*
 * Checks ActionChartPresenter's charts of an action's daily answers, seeded by careSeed into the
 * server behind standIn, with a clock fixed at 2024-05-08 10:00 UTC. openChart attaches the
 * recorder view and charts the current week. shown() waits and takes the details and meta from the
 * last showChart call. Tests then move the range with presenter calls and compare readings, titles
 * and the from date.
 */
package actionchart

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.util.ContextFileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionChartPresenterTest {

    /**
     * Fixed on Wednesday 2024-05-08, so the shown week runs from Sunday May 5 to Saturday May 11,
     * and the month is May.
     */
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    /**
     * a1 has answers of yes on Apr 30, May 6 and May 20 and no on May 7; a2 has one scale answer,
     * agree, on May 6.
     */
    private val standIn = AccountStandIn(careSeed("""{"caredb/action-daily-achievements": [
        {"id": "d1", "attributes": {"action-id": "a1", "date": "2024-04-30", "able-to-complete": true}},
        {"id": "d2", "attributes": {"action-id": "a1", "date": "2024-05-06", "able-to-complete": true}},
        {"id": "d3", "attributes": {"action-id": "a1", "date": "2024-05-07", "able-to-complete": false}},
        {"id": "d4", "attributes": {"action-id": "a1", "date": "2024-05-20", "able-to-complete": true}},
        {"id": "d5", "attributes": {"action-id": "a2", "date": "2024-05-06", "scale-value": "agree"}}]}"""))
    private val view = recorder<ChartView>()
    private lateinit var presenter: ActionChartPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ActionChartPresenter(clock, ContextFileManager(standIn.context), standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun shown(): Pair<ChartDetails, ChartReadingsMeta> {
        presenter.awaitIdle()
        // The showChart arguments are scope, chart kind, details and meta, as the asserts below
        // use them.
        val (_, _, details, meta) = view.args("showChart").last()
        return details as ChartDetails to meta as ChartReadingsMeta
    }

    @Test
    fun thisWeeksAnswersAreCharted() {
        presenter.openChart(view.view, "a1", "Walk 20 minutes", "able")
        val (details, meta) = shown()

        assertEquals(listOf(SelectOption("Week", value = "week"), SelectOption("Month", value = "month")), view.args("showChartSeries").single()[0])
        assertEquals(listOf("week", "ActionAble"), view.args("showChart").last().take(2))
        // Only May 6 (yes, 2.0) and May 7 (no, 1.0) fall in May 5 to 11, each charted at noon; Apr
        // 30 and May 20 lie outside the week.
        assertEquals(listOf(2.0, 1.0), details.readings.map { it.value })
        assertEquals(listOf("2024-05-06 12:00:00", "2024-05-07 12:00:00"), details.readings.map { it.time })
        assertEquals(listOf("No", "Yes"), details.chartValueMappings?.map { it.label })
        // The meta range ends at midnight on May 12, one day past May 11, the last day in the
        // title.
        assertEquals("2024-05-05 00:00:00", meta.start)
        assertEquals("2024-05-12 00:00:00", meta.end)
        assertEquals("May 5, 2024 - May 11, 2024", view.last("showTitle"))
        assertEquals(LocalDate.of(2024, 5, 5), view.last("showFromDate"))
    }

    @Test
    fun theScopeAndArrowsMoveTheRange() {
        presenter.openChart(view.view, "a1", "Walk 20 minutes", "able")
        // showError("month") switches to May, which holds May 6, 7 and 20, giving three readings.
        presenter.showError("month")
        assertEquals(3, shown().first.readings.size)
        assertEquals("May 1, 2024 - May 31, 2024", view.last("showTitle"))

        // showEmpty moves back to April, where only the Apr 30 answer falls.
        presenter.showEmpty()
        assertEquals(listOf("2024-04-30 12:00:00"), shown().first.readings.map { it.time })

        // dismissLoading moves forward to May again; switching to week then gives the week that
        // holds May 1, Apr 28 to May 4.
        presenter.dismissLoading()
        presenter.showError("week")
        assertEquals("Apr 28, 2024 - May 4, 2024", view.last("showTitle"))
    }

    @Test
    fun pickedDatesSetTheRange() {
        presenter.openChart(view.view, "a2", "Rate my mood", "scale")
        // A picked date of May 1 becomes the shown from date.
        presenter.showEndDate(LocalDate.of(2024, 5, 1))
        presenter.awaitIdle()
        assertEquals(LocalDate.of(2024, 5, 1), view.last("showFromDate"))

        // Picking May 9 brings May 6 back into range: a2's answer agree is charted as 4.0, and
        // every chart is of kind ActionScaleValue.
        presenter.showEndDate(LocalDate.of(2024, 5, 9))
        val (details, _) = shown()
        assertEquals(listOf("ActionScaleValue"), view.args("showChart").map { it[1] }.distinct())
        assertEquals(listOf(4.0), details.readings.map { it.value })
    }

    @Test
    fun aReportThatCannotBeFetchedSaysSharingFailed() {
        presenter.openChart(view.view, "a1", "Walk 20 minutes", "able")
        // showLoading starts sharing the chart as a report, which this test expects to fail to
        // fetch.
        presenter.showLoading()
        presenter.awaitIdle()

        assertEquals(listOf(false, true, false), view.args("setExportEnabled").map { it[0] })
        assertEquals("sharing the action history", view.last("showGenericError"))
        // The server still stores exactly one report request. Its full-path carries the scope and
        // the week's first and last day, May 5 and May 11, not the meta's May 12 end.
        val report = standIn.server.store.records("showboat/reporter-reports").single().getAsJsonObject("attributes")
        assertEquals("/actions/a1/history?scope=week&start=2024-05-05&end=2024-05-11", report.get("full-path").asString)
    }
}
