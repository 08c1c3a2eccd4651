/*
 * Drives OauthTypePresenter for a Fitbit connection against a logged-in AccountStandIn and records
 * what it sends to OAuthView. open seeds one connection, merges the test's attributes into it,
 * attaches the presenter for type "fitbit" and waits; tearDown detaches and stops the server.
 * Tests call onDisconnect or onReconnect and wait with awaitIdle. They then check both the
 * recorded view calls and the connection record the server kept, which fitbit() reads.
 */
package devices.oauth

import android.app.Application
import android.content.Intent
import android.net.Uri
import app.careplan.recorder
import app.devices.deviceSeed
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.melmenex.myhealth.ui.landing.LandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OauthTypePresenterTest {

    private lateinit var standIn: AccountStandIn
    private val view = recorder<OAuthView>()
    private lateinit var presenter: OauthTypePresenter

    /** The seeded account's Fitbit connection with these attributes. */
    private fun open(fitbit: String) {
        // One OAuth connection, c1, of type fitbit for individual-sam; the test's attributes are
        // merged into its attributes object below.
        val seed = deviceSeed("""{"integrator/oauth-connections": [{"id": "c1", "attributes": {"individual-id": "individual-sam", "type": "fitbit"}}]}""")
        val connections = seed.getAsJsonObject("collections").getAsJsonArray("integrator/oauth-connections")
        val attributes = connections[0].asJsonObject.getAsJsonObject("attributes")
        // JsonObject.add replaces a key that is already present, so the given attributes win over
        // any seeded ones.
        com.google.gson.JsonParser.parseString(fitbit).asJsonObject.entrySet().forEach { (k, v) -> attributes.add(k, v) }
        standIn = AccountStandIn(seed).start()
        standIn.logIn()
        presenter = OauthTypePresenter(standIn.localeInfo, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view, "fitbit")
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Reads the connection as the server's store holds it, showing what a presenter call changed
     * on the service side.
     */
    private fun fitbit() = standIn.server.store.records("integrator/oauth-connections").first().getAsJsonObject("attributes")

    @Test
    fun aConnectedAppShowsWhatItSyncsAndDisconnects() {
        open("""{"connected": true, "connection-time": "2024-05-08T10:00:00Z"}""")

        assertEquals("Fitbit", view.last("setTitle"))
        assertEquals("${standIn.server.baseUrl}_cdn/logos/fitbit.png", view.last("setLogo"))
        assertEquals("Steps, Sleep are synced from Fitbit.", view.last("setDescription"))
        assertTrue(view.last("setNote").toString().contains("MyHealth"))
        assertTrue("hideReconnectButton" in view.names())

        presenter.onDisconnect()
        presenter.awaitIdle()

        assertTrue("close" in view.names())
        assertFalse(fitbit().get("connected").asBoolean)
    }

    @Test
    fun reconnectOpensTheAppsOAuthPage() {
        open("""{"connected": true, "connection-time": "2024-05-08T10:00:00Z"}""")

        presenter.onReconnect()
        presenter.awaitIdle()

        assertTrue(view.last("openUrl").toString().startsWith("https://www.fitbit.example/oauth2/authorize?"))
        // Loading must be shown exactly once and hidden exactly once, in that order, around the
        // reconnect request.
        assertEquals(listOf("showLoading", "hideLoading"), view.names().filter { it.endsWith("Loading") })
    }

    @Test
    fun theAddressTheProviderReturnsToAfterAReconnectOpensTheApp() {
        open("""{"connected": true, "connection-time": "2024-05-08T10:00:00Z"}""")
        // Without an authorize address of its own, the stand-in sends the app to the return address it was given.
        standIn.server.store.find("integrator/oauth-types", "fitbit")!!.getAsJsonObject("attributes").remove("authorize-url")

        presenter.onReconnect()
        presenter.awaitIdle()

        // Resolves the opened address as a browsable VIEW intent against the app's declared
        // activities; it must land on LandingActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(view.last("openUrl") as String)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(LandingActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)?.activityInfo?.name)
    }

    @Test
    fun aConnectionThatStoppedWorkingOffersReconnectAndExplains() {
        // connected false with a known connection time is the case that must offer the reconnect
        // button and explain the failure.
        open("""{"connected": false, "connection-time": "2024-05-08T10:00:00Z"}""")

        assertTrue("showReconnectButton" in view.names())
        assertEquals("This connection stopped working. Reconnect to keep syncing your data.", view.last("setError"))
    }

    @Test
    fun aFailedDisconnectKeepsTheScreenAndSaysSo() {
        open("""{"connected": true, "connection-time": "2024-05-08T10:00:00Z"}""")
        // With the server stopped the disconnect request fails, so the presenter must keep the
        // screen open and show its message instead of calling close.
        standIn.server.stop()

        presenter.onDisconnect()
        presenter.awaitIdle()

        assertFalse("close" in view.names())
        assertEquals("Something went wrong while disconnecting. Please try again.", view.last("showMessage"))
    }
}
