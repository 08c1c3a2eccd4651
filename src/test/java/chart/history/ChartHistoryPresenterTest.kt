/*
 * Tests ChartHistoryPresenter's reading history for BodyMass with the clock fixed at noon UTC on
 * 2024-04-20, starting from a week scope at 2024-03-03. setUp shows the chart and waits, so every
 * test starts with the list loaded, and rows renders every position into BoundItems to read the
 * list the adapter would show. The presenter's methods are called by their own names, such as
 * setRange, showRange and showError, and results are checked on the recorder and in the server's
 * chart-readings records.
 */
package chart.history

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.melmenex.myhealth.models.showboat.ChartReading
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChartHistoryPresenterTest {

    /**
     * A fixed clock makes "now" the same on every run; it falls after the March readings the tests
     * read.
     */
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-04-20T12:00:00Z"), ZoneOffset.UTC))
    private val standIn = AccountStandIn()
    private val view = recorder<ChartView>()
    private lateinit var presenter: ChartHistoryPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ChartHistoryPresenter(ChartInfoManager(standIn.dataManager, standIn.dispatcher), standIn.localeInfo, clock,
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.showChart(view.view, "BodyMass", "week", "2024-03-03 00:00:00")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * count and renderItem are the adapter's side; rendering every index collects the headings and
     * readings in list order.
     */
    private fun rows() = BoundItems<ChartItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @Test
    fun theHistoryListsTheReadingsNewestFirstUnderTheirMonth() {
        assertEquals("Weight history", view.last("setTitle"))
        assertTrue(view.names().containsAll(listOf("hideNoReadings", "showReadingList")))
        val rows = rows()
        // Position 0 is the month heading, so position 1 is the newest reading, 180.9, followed by
        // 181.6 and 182.4.
        assertTrue(rows.first() is ChartItem.Heading)
        assertEquals(listOf("180.9", "181.6", "182.4"), rows.filterIsInstance<ChartItem.Reading>().map { it.value })
        assertEquals("lbs", (rows[1] as ChartItem.Reading).unit)
        // A reading row has view type 0.
        assertEquals(0, presenter.getItemViewType(1))
    }

    @Test
    fun aSwipedReadingIsDeletedAndTheListReloads() {
        assertTrue(presenter.isRangeEnabled(1))
        // setRange(1) acts on position 1, the newest reading, and after the reload 180.9 is gone
        // from the list.
        presenter.setRange(1)
        presenter.awaitIdle()

        assertEquals(listOf("181.6", "182.4"), rows().filterIsInstance<ChartItem.Reading>().map { it.value })
        // Two BodyMass records remain; the count matches on each record's JSON text.
        assertEquals(2, standIn.server.store.records("showboat/chart-readings").count { it.toString().contains("BodyMass") })
    }

    @Test
    fun tappingAReadingOpensItForEditing() {
        // The reading at position 1, timed 2024-03-09 08:05, goes to showReading together with its
        // chart type.
        presenter.showRange(1)

        val (type, reading) = view.args("showReading").single()
        assertEquals("BodyMass", type)
        assertEquals("2024-03-09 08:05:00", (reading as ChartReading).time)
    }

    @Test
    fun anotherScopeAsksForTheRangeFromTheShownStart() {
        // showError takes a scope name; switching to month first and then clearing the recorder
        // leaves only the second switch's calls.
        presenter.showError("month")
        presenter.awaitIdle()
        view.clear()

        // The shown range (March) does not hold now, so its start goes with the new scope: the
        // week that holds March 1.
        presenter.showError("week")
        presenter.awaitIdle()

        // A single load cycle: one showLoading and then one hideLoading.
        assertEquals(listOf("showLoading", "hideLoading"), view.names().filter { it.endsWith("Loading") })
        // Weeks here run Sunday to Saturday: March 1, 2024 is a Friday, so its week runs from Feb
        // 25 to Mar 2.
        assertEquals(listOf<Any?>("Feb 25 – Mar 2, 2024"), view.args("showMessage").map { it.single() })
    }

    @Test
    fun withNoReadingsTheEmptyTextShows() {
        // Clearing the store's list leaves the server with no readings, so refresh must show the
        // empty text and a count of 0.
        standIn.server.store.records("showboat/chart-readings").clear()
        view.clear()
        presenter.refresh()
        presenter.awaitIdle()

        assertTrue(view.names().containsAll(listOf("showNoReadings", "hideReadingList")))
        assertEquals(0, presenter.count)
    }
}
