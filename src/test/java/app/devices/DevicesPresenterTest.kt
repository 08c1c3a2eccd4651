package app.devices

import android.app.Application
import app.careplan.recorder
import app.connection.ConnectionItem
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.FeatureChecker
import app.time.Clock
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.integrator.OauthStartRequest
import com.melmenex.myhealth.models.integrator.ltemaps.BodyTraceMapPost
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicesPresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<DevicesView>()
    private lateinit var presenter: DevicesPresenterImpl

    /** One thread for the presenter, as the app's main thread: a reply is handled after the call that sent it returns. */
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Runs the block on the presenter's thread and blocks the test until it returns.
     */
    private fun onMain(block: () -> Unit) = runBlocking(main) { block() }

    private fun attach() {
        // The feature checker answers false for every feature, so only the connections seeded
        // below affect the list.
        presenter = DevicesPresenterImpl(FeatureChecker { false }, standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, main)
        onMain { presenter.attach(view.view) }
        presenter.awaitIdle()
    }

    /** Logs in, connects a BodyTrace scale and Fitbit through the service, and opens the list. */
    private fun open(collections: String = "{}") {
        standIn = AccountStandIn(deviceSeed(collections)).start()
        standIn.logIn()
        val individualId = standIn.dataManager.nutritionService.individualId
        val api = standIn.dataManager.sessionStore.integratorApi
        runBlocking {
            // Registers an LTE scale for this individual through the service's bodytrace-maps
            // collection.
            api.createBodyTraceMap(PostRequest(PostRecord("bodytrace-maps", BodyTraceMapPost("012345678901234567890", individualId = individualId)))).await()
            val url = api.startOauth(individualId, OauthStartRequest("fitbit", "https://app.example/devices")).await().oauthUrl
            // The provider's return to the service after the user consents.
            java.net.URL("${standIn.server.baseUrl}_oauth/callback/?code=c&state=${url.substringAfter("state=").substringBefore('&')}").readText()
        }
        attach()
    }

    @After
    fun tearDown() {
        onMain { presenter.detach() }
        standIn.stop()
        main.close()
    }

    /**
     * Searched again on each call, because positions shift once a row is removed.
     */
    private fun lteRow() = presenter.rows().first { it.third is ConnectionItem.LteItem }

    @Test
    fun connectedDevicesAreGroupedByTypeAndOneIsRemoved() {
        open()

        assertEquals(listOf("Scale", "Health apps"), presenter.sections())
        val scale = lteRow().third as ConnectionItem.LteItem
        assertEquals("BodyTrace", scale.name)
        assertEquals("scale", scale.type)
        assertEquals(listOf("fitbit"), presenter.rows().map { it.third }.filterIsInstance<ConnectionItem.OAuthItem>().map { it.name })
        // The last empty-state call reports false, since connections exist.
        assertEquals(false, view.last("showEmptyState"))

        // The destructuring takes the section type and the index within it.
        lteRow().let { (type, index) -> onMain { presenter.onItemDismissed(type, index) } }
        presenter.awaitIdle()

        assertEquals(listOf("Health apps"), presenter.sections())
        // Checks that the removal reached the service's store, and not only the list.
        assertTrue(standIn.server.store.records("integrator/bodytrace-maps").isEmpty())
        assertFalse("showGenericError" in view.names())
    }

    @Test
    fun aFailedRemovalPutsTheDeviceBack() {
        open()
        // Stopped after the list loaded, so only the removal request fails.
        standIn.server.stop()

        lteRow().let { (type, index) -> onMain { presenter.onItemDismissed(type, index) } }
        presenter.awaitIdle()

        // The Scale section is back after the failed removal.
        assertEquals(listOf("Scale", "Health apps"), presenter.sections())
        assertEquals("We couldn't load your devices.", view.last("showGenericError"))
    }

    @Test
    fun onlyBluetoothAndLteRowsCanBeRemovedAndOnlyOAuthRowsOpen() {
        open()
        val oauth = presenter.rows().first { it.third is ConnectionItem.OAuthItem }

        // canMoveItem answers whether a row may be swiped away: true for the LTE scale, false for
        // the OAuth row.
        assertTrue(presenter.canMoveItem(lteRow().first, lteRow().second))
        assertFalse(presenter.canMoveItem(oauth.first, oauth.second))
        onMain { presenter.onItemClicked(lteRow().first, lteRow().second) }
        // Clicking the LTE row opens nothing.
        assertFalse("showDeviceType" in view.names())
        onMain { presenter.onItemClicked(oauth.first, oauth.second) }
        assertEquals("fitbit", view.last("showDeviceType"))
    }

    @Test
    fun withNothingConnectedTheEmptyStateShows() {
        standIn = AccountStandIn(deviceSeed()).start()
        standIn.logIn()
        // With no connections seeded, the presenter shows the empty state and no sections.
        attach()

        assertEquals(true, view.last("showEmptyState"))
        assertEquals(0, presenter.getTypeCount())
    }
}
