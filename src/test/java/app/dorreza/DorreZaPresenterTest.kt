/*
 * Checks DorreZaPresenter against a seeded account that is logged in through standIn. Each test
 * attaches the presenter to a recorder view and waits with awaitIdle until the coroutines it
 * launched have finished. It then checks the recorded view calls, or the records the presenter
 * wrote to standIn.server.store. The presenter gets a fixed DateTimeSource, so any reading it
 * stores carries a known time and zone. setUp must call start() before building the presenter,
 * because dataManager is lateinit and is only assigned there.
 */
package app.dorreza

import android.app.Application
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
import com.melmenex.myhealth.models.dorreza.Tile
import com.melmenex.myhealth.models.timeseries.FeelingType
import com.melmenex.myhealth.util.DateTimeSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DorreZaPresenterTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server built from
     * defaultSeed().
     */
    private val standIn = AccountStandIn()
    /**
     * Records every call made on view.view, which the assertions read back through args, names,
     * last and calls.
     */
    private val view = recorder<DorreZaView>()
    private lateinit var presenter: DorreZaPresenter

    /**
     * The FeelingRating test compares the stored reading's time and tz fields with these exact
     * strings.
     */
    private val serverTime = object : DateTimeSource {
        override val currentServerTime = "2024-03-09 08:00:00"
        override val timeZoneId = "America/Chicago"
    }

    @Before
    fun setUp() {
        standIn.start()
        // Logging in saves the session, so the presenter's requests run as the seeded account.
        standIn.logIn()
        presenter = DorreZaPresenter(standIn.dataManager, serverTime, ChartInfoManager(standIn.dataManager, standIn.dispatcher),
            Clock, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        // The presenter is detached while the server is still up, before stop() clears the base
        // URL property.
        presenter.detach()
        standIn.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun chartTypes(call: String) = (view.args(call).last()[0] as List<Tile>).map { it.data.chartType }

    @Test
    fun theTilesShowFavouritesAndFillInPlaceholders() {
        presenter.attach(view.view)
        // awaitIdle joins the presenter's active child jobs until none are left, so the tiles have
        // been loaded by the next line.
        presenter.awaitIdle()

        assertEquals(listOf("BodyMass", "Steps"), chartTypes("showFavoriteTiles"))
        // with everything shown, the fourth tile (blood glucose) comes as a placeholder, is fetched again and shown with its value
        presenter.toggleShowAll()
        presenter.awaitIdle()
        @Suppress("UNCHECKED_CAST")
        val others = view.args("showOtherTiles").last()[0] as List<Tile>
        // single fails unless exactly one other tile has this chart type. The tile's value is
        // compared as a string.
        assertEquals("104", others.single { it.data.chartType == "BloodGlucose" }.data.value)
        // getChart is read straight after the loads, without waiting, and returns the chart's
        // title.
        assertEquals("Weight", presenter.getChart("BodyMass")?.title)
    }

    @Test
    fun aFeelingIsStoredAsAReadingAndTheTilesReload() {
        presenter.attach(view.view)
        presenter.awaitIdle()
        // Clearing drops the calls from the first load, so showFavoriteTiles below can only come
        // from the reload after recording.
        view.clear()

        presenter.recordFeeling(FeelingType.Great)
        presenter.awaitIdle()

        // Picks the one stored reading whose chart-id is FeelingRating; single fails on zero or
        // several matches.
        val reading = standIn.server.store.records("showboat/chart-readings")
            .map { it.getAsJsonObject("attributes") }.single { it.get("chart-id").asString == "FeelingRating" }
        // Great is stored with the numeric value 10.0; a delta of 0.0 demands an exact match.
        assertEquals(10.0, reading.get("value").asDouble, 0.0)
        assertEquals("Great", reading.get("value-label").asString)
        assertEquals("2024-03-09 08:00:00", reading.get("time").asString)
        assertEquals("America/Chicago", reading.get("tz").asString)
        assertEquals(standIn.session.individualId, reading.get("individual-id").asString)
        assertEquals(listOf("BodyMass", "Steps"), chartTypes("showFavoriteTiles"))
    }

    @Test
    fun theSpinnerShowsWhileARequestRunsAndHidesAfter() {
        presenter.attach(view.view)
        presenter.awaitIdle()
        view.clear()

        presenter.toggleShowAll()
        presenter.awaitIdle()

        // Exactly one showSpinner followed by one hideSpinner is expected for the whole toggle.
        val spinner = view.names().filter { it.endsWith("Spinner") }
        assertEquals(listOf("showSpinner", "hideSpinner"), spinner)
        // indexOf finds the first occurrence, so the spinner must appear before the first tiles
        // are shown.
        assertTrue(view.names().indexOf("showSpinner") < view.names().indexOf("showFavoriteTiles"))
        // with everything shown, the other tiles come with the favourites
        assertEquals(listOf("FeelingRating", "BloodGlucose"), chartTypes("showOtherTiles"))
        assertTrue("enableShowOnlyFavoritesToggle" in view.names())
    }

    @Test
    fun aFailedLoadHidesTheSpinnerAndReportsTheError() {
        presenter.attach(view.view)
        presenter.awaitIdle()
        // The server stops only after the first load, so the reload triggered below is the one
        // that fails.
        standIn.server.stop()
        view.clear()

        presenter.onBluetoothReadingReceived()
        presenter.awaitIdle()

        // The exact list shows that no tiles are drawn on failure, and that the error follows
        // hideSpinner.
        assertEquals(listOf("showSpinner", "hideSpinner", "showGenericError"), view.names())
        assertEquals(standIn.localize(R.string.genericErrorContextGetDorreZaTiles), view.last("showGenericError"))
    }

    @Test
    fun theDataSourceChoiceOffersTheChartsSourcesAndSavesTheChosenOne() {
        presenter.attach(view.view)
        presenter.awaitIdle()

        presenter.showSourceOptions("BodyMass")
        // The first three arguments of the dialog call are the title, the options and the selected
        // value.
        val (title, options, selected) = view.args("showDataSourceDialog").single()
        assertEquals("Weight", title)
        // Only the option values are compared, in their listed order.
        assertEquals(listOf("", "manual", "scale"), (options as List<*>).map { (it as SelectOption<*>).value })
        assertEquals("manual", selected)

        presenter.onSourceSelected("scale")
        presenter.awaitIdle()

        // Saving the choice must not show a banner.
        assertTrue("showBanner" !in view.names())
        // The preferences store must hold exactly one record; its JSON text is searched for the
        // chart type and the saved source.
        val preferences = standIn.server.store.records("showboat/preferences").single().toString()
        assertTrue(preferences.contains("\"chart-type\":\"BodyMass\"") && preferences.contains("\"source\":\"scale\""))
        // the reloaded charts mark the saved choice
        presenter.showSourceOptions("BodyMass")
        // Index 2 is the selected value of the newest dialog call.
        assertEquals("scale", view.args("showDataSourceDialog").last()[2])
    }
}
