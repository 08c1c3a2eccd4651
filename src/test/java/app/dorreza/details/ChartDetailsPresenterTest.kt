/*
 * Checks ChartDetailsPresenter for the BodyMass chart with a logged-in account. setUp attaches the
 * presenter and waits, so every test starts after the first load has finished. meta() reads the
 * range labels of the previous and next periods from the newest showCharts call. Tests compare the
 * exact order of view calls during period navigation, source changes and a failed load.
 */
package app.dorreza.details

import android.app.Application
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.PrefKey
import app.time.Clock
import com.centivo.participant.R
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.models.showboat.ChartSummaryProgressData
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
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
class ChartDetailsPresenterTest {

    private val standIn = AccountStandIn()
    private val view = recorder<ChartDetailsView>()
    private lateinit var presenter: ChartDetailsPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ChartDetailsPresenter(ChartInfoManager(standIn.dataManager, standIn.dispatcher), Clock,
            standIn.dataManager, standIn.localizer, standIn.dispatcher)
        // Tests that need only later calls must clear the recorder, because the initial load's
        // calls are already in it.
        presenter.attach(view.view, "BodyMass")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Argument 3 of the latest showCharts call holds the period metadata, including the previous
     * and next range labels.
     */
    private fun meta() = view.args("showCharts").last()[3] as ChartReadingsMeta

    @Test
    fun theDetailsShowTheChartItsSummariesAndThePeriod() {
        assertEquals("Weight", view.last("setTitle"))
        assertTrue("showAddAction" in view.names())
        assertEquals(listOf("week", "month", "year"), (view.args("setScopeOptions").single()[0] as List<*>).map { (it as SelectOption<*>).value })
        // this week, from Sunday
        val sunday = LocalDate.now().let { it.minusDays(it.dayOfWeek.value % 7L) }
        // The label's start is compared using Locale.US month abbreviations, such as "Mar 3".
        assertTrue((view.last("setDate") as String).startsWith(sunday.format(DateTimeFormatter.ofPattern("MMM d", Locale.US))))
        // The year in the label is that of the Saturday, so a week that crosses into a new year
        // ends with the later year.
        assertTrue((view.last("setDate") as String).endsWith(", ${sunday.plusDays(6).year}"))
        assertEquals("See all readings", view.last("setHistoryButtonText"))
        val (type, scope, details) = view.args("showCharts").single()
        assertEquals("BodyMass" to "week", type to scope)
        val chart = (details as List<*>).single() as ChartDetails
        // the seed's readings are from March 2024
        assertEquals(0, chart.readings.size)
        assertTrue(chart.summaries.single().data is ChartSummaryProgressData)
    }

    @Test
    fun theNextPeriodIsLabelledAtOnceAndLoaded() {
        val next = meta().next.rangeLabel
        view.clear()
        presenter.onNextDateClicked()
        presenter.awaitIdle()

        // setDate comes twice: first at once with the next label, before loading, and then again
        // once the data has arrived.
        assertEquals(listOf("setDate", "showLoading", "hideLoading", "setDate", "setHistoryButtonText", "showCharts"), view.names())
        assertEquals(next, view.args("setDate").first().single())
        assertEquals(next, meta().rangeLabel)
    }

    @Test
    fun setGoalOpensTheGoalDialogWithTheCurrentGoalAndAddOpensTheForm() {
        // The goal "175" is passed on as the number 175.0 to the info dialog.
        presenter.onProgressSelected("175")
        presenter.onAddClicked()

        assertEquals(175.0, view.last("showInfoDialog"))
        assertEquals("BodyMass", view.last("showChartTypeDialog"))
    }

    @Test
    fun choosingAnotherDataSourceSavesItAndReloads() {
        // the signed-in user's record, as the app keeps it after fetching it
        val user = runBlocking { standIn.dataManager.sessionStore.identity.getUserAsync(standIn.session.getString(PrefKey.USER_ID, "")).await() }
        // Stores the fetched user's data under USER_INFO before the source dialog is opened.
        standIn.session.setUserRecord(PrefKey.USER_INFO, user.data)
        presenter.onChangeSourceClicked()
        val (name, options, current) = view.args("showDataSourceDialog").single()
        assertEquals("Weight", name)
        assertEquals(3, (options as List<*>).size)
        assertEquals("manual", current)

        view.clear()
        presenter.onDataSourceSelected("manual")
        // Choosing the source that is already current makes no view calls at all.
        assertTrue(view.calls.isEmpty())

        presenter.onDataSourceSelected("scale")
        presenter.awaitIdle()
        // A different source starts with showLoading, then saves the choice and reloads the
        // charts.
        assertEquals("showLoading", view.names().first())
        assertTrue("showCharts" in view.names() && "showGenericError" !in view.names())
        assertTrue(standIn.server.store.records("showboat/preferences").single().toString().contains("\"source\":\"scale\""))
    }

    @Test
    fun aFailedLoadHidesTheSpinnerAndReportsIt() {
        // Captured before the failure, to check that the label switches even though the load
        // fails.
        val previous = meta().previous.rangeLabel
        standIn.server.stop()
        view.clear()
        presenter.onPreviousDateClicked()
        presenter.awaitIdle()

        // There is only one setDate, the immediate one, because the failed load never sets the
        // date again.
        assertEquals(previous, view.args("setDate").single().single())
        assertEquals(listOf("setDate", "showLoading", "hideLoading", "showGenericError"), view.names())
        assertEquals(standIn.localize(R.string.genericErrorContextChartDetails), view.last("showGenericError"))
    }
}
