/*
 * Exercises ManageDorreZaPresenterImpl on the chart list of a logged-in AccountStandIn account.
 * setUp attaches the presenter and waits for its first load. rows renders every position into
 * labels, savedOrder puts an order on the server and makes the presenter reload it, and
 * storedPinned reads back what the presenter saved. Tests change favourites or the drag order,
 * wait with idle, then compare both the listed rows and the server's pinned charts.
 */
package dorreza.manage

import android.app.Application
import app.careplan.BoundItems
import app.careplan.recorder
import app.charts.ChartInfoManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.PrefKey
import app.ui.dashboard.DashboardItem
import com.melmenex.myhealth.models.showboat.ChartOrdersRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManageDorreZaPresenterTest {

    private val standIn = AccountStandIn()
    private val view = recorder<ManageDorreZaView>()
    private lateinit var presenter: ManageDorreZaPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ManageDorreZaPresenterImpl(standIn.dataManager, standIn.localizer,
            ChartInfoManager(standIn.dataManager, standIn.dispatcher), standIn.dispatcher)
        presenter.attach(view.view)
        (presenter as ManageDorreZaPresenterImpl).awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun idle() = (presenter as ManageDorreZaPresenterImpl).awaitIdle()

    /** The rows as the list shows them: titles as "# title", tiles as their chart type. */
    private fun rows() = BoundItems<DashboardItem>().also { b ->
        repeat(presenter.count) { presenter.renderItem(b, it) }
    }.items.map {
        when (it) {
            is DashboardItem.Title -> "# ${it.title}"
            is DashboardItem.Tile -> it.type
        }
    }

    /** The user's saved chart order, as the service holds it before the screen opens. */
    private fun savedOrder(pinned: List<String>, others: List<String>) = runBlocking {
        // Writes the order through the showboat API under the session's user id, then detaches and
        // reattaches so the presenter loads it again, and waits for that load.
        standIn.dataManager.sessionStore.showboatApi.setChartOrders(standIn.session.getString(PrefKey.USER_ID, ""),
            ChartOrdersRequest(standIn.session.individualId, pinnedCharts = pinned, otherCharts = others)).await()
        presenter.detach()
        presenter.attach(view.view)
        idle()
    }

    private fun storedPinned(): List<String> {
        // single() fails the test unless there is exactly one preferences record and exactly one
        // entry for the session's individual.
        val entry = standIn.server.store.records("showboat/preferences").single().getAsJsonObject("attributes")
            .getAsJsonArray("individual-preferences").map { it.asJsonObject }
            .single { it.get("id").asString == standIn.session.individualId }
        return entry.getAsJsonArray("pinned-charts").map { it.asString }
    }

    @Test
    fun withNoFavouritesEveryChartIsListedUnderOthersByTitle() {
        // With no saved order the Favorites title has nothing under it and all five charts follow
        // Others in this order; the info dialog shows on first open.
        assertEquals(listOf("# Favorites", "# Others", "BloodGlucose", "FeelingRating", "SleepAnalysis", "Steps", "BodyMass"), rows())
        assertTrue("showInfoDialog" in view.names())
    }

    @Test
    fun pinningMovesAChartToTheFavourites() {
        savedOrder(emptyList(), listOf("BodyMass", "Steps", "BloodGlucose"))
        // Only charts named in the saved order are listed, so FeelingRating and SleepAnalysis no
        // longer appear.
        assertEquals(listOf("# Favorites", "# Others", "BodyMass", "Steps", "BloodGlucose"), rows())

        presenter.updateFavorite("BodyMass", true)
        idle()

        assertEquals(listOf("# Favorites", "BodyMass", "# Others", "Steps", "BloodGlucose"), rows())
        assertEquals(listOf("BodyMass"), storedPinned())
    }

    @Test
    fun draggingAFavouriteSavesTheNewOrderAsPinned() {
        savedOrder(listOf("BodyMass", "Steps"), listOf("BloodGlucose"))
        assertEquals(listOf("# Favorites", "BodyMass", "Steps", "# Others", "BloodGlucose"), rows())

        // Positions are 0 Favorites title, 1 BodyMass, 2 Steps, 3 Others title and 4 BloodGlucose;
        // moving 2 to 1 puts Steps first, and onDragFinished then saves that order.
        assertTrue(presenter.canMoveItem(2, 1))
        presenter.onDragFinished()
        idle()

        assertEquals(listOf("Steps", "BodyMass"), storedPinned())
        assertEquals(listOf("# Favorites", "Steps", "BodyMass", "# Others", "BloodGlucose"), rows())
        // the favourites title stays first
        assertFalse(presenter.canMoveItem(1, 0))
    }

    @Test
    fun theInfoDialogShowsUntilGotItIsTapped() {
        presenter.onGotItClicked()
        assertTrue(standIn.session.isFlagSet(PrefKey.MANAGE_DASHBOARD_DIALOG_PRESENTED))
        // Clearing the recording leaves only the calls made by the reattach below.
        view.clear()
        presenter.detach()

        presenter.attach(view.view)
        idle()

        assertFalse("showInfoDialog" in view.names())
    }
}
