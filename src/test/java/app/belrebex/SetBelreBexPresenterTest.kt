/*
 * Tests the dialog presenter that sets a BelreBex goal. onGoalChanged records the entered goal,
 * and saveClicked stores it as a BelreBex timeseries record for the signed-in individual, stamped
 * with the fixed clock's time, then closes the dialog. A failed save ends the loading state and
 * shows an error with the dialog left open. With no goal, saveClicked does nothing at all.
 */
package app.belrebex

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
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
class SetBelreBexPresenterTest {

    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-03-09T08:00:00Z"), ZoneOffset.UTC))
    private val standIn = AccountStandIn()
    private val view = recorder<BelreBexView>()
    private lateinit var presenter: SetBelreBexPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = SetBelreBexPresenter(clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        // Attaches with 182.0 as its second argument; the tests enter their own goal afterwards.
        presenter.attachView(view.view, 182.0)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun savingAGoalStoresAWeightGoalReadingAndClosesTheDialog() {
        presenter.onGoalChanged(175.5)
        presenter.saveClicked()
        presenter.awaitIdle()

        // single() requires that the save wrote exactly one timeseries record.
        val stored = standIn.server.store.records("dataengine/timeseries").single().getAsJsonObject("attributes")
        assertEquals("BelreBex", stored.get("type").asString)
        assertEquals(standIn.session.individualId, stored.get("individual-id").asString)
        val reading = stored.getAsJsonArray("data")[0].asJsonObject
        assertEquals(175.5, reading.get("value").asDouble, 0.0)
        // The time equals the fixed instant, 2024-03-09 08:00 UTC, in server format.
        assertEquals("2024-03-09 08:00:00", reading.get("time").asString)
        // closeDialog is called exactly once, with true.
        assertEquals(listOf(listOf<Any?>(true)), view.args("closeDialog"))
    }

    @Test
    fun aFailedSaveStopsLoadingAndShowsTheErrorWithTheDialogOpen() {
        standIn.server.stop()
        presenter.onGoalChanged(175.5)
        presenter.saveClicked()
        presenter.awaitIdle()

        // Loading is switched on for the save and off again once it fails.
        assertEquals(listOf(listOf<Any?>(true), listOf<Any?>(false)), view.args("setSaveLoading"))
        // The error text is the localized somethingWentWrongSettingGoalWeight string.
        assertEquals(standIn.localize(R.string.somethingWentWrongSettingGoalWeight), view.last("showError"))
        assertTrue(view.args("closeDialog").isEmpty())
    }

    @Test
    fun withNoGoalEnteredSaveDoesNothing() {
        presenter.onGoalChanged(null)
        // Drops whatever onGoalChanged(null) recorded, so the check below covers only saveClicked.
        view.clear()
        presenter.saveClicked()
        presenter.awaitIdle()

        assertTrue(view.calls.isEmpty())
        assertTrue(standIn.server.store.records("dataengine/timeseries").isEmpty())
    }
}
