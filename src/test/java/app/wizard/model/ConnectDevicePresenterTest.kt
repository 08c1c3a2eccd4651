/*
 * Walks ConnectDevicePresenter's device-connection wizard against an AccountStandIn seeded with
 * device data, playing the fragment's calls on one dispatcher thread and reading the recorder's
 * last arguments for each view method. open builds the seed, logs in, attaches the view and waits;
 * select finds a list row by manufacturer and type and clicks it; next plays onResume, which in
 * these tests moves the wizard on a page. Results are checked on the view, such as titles and
 * messages, and in the server store's bodytrace and smartmeter map records.
 */
package app.wizard.model

import android.app.Application
import android.content.Intent
import android.net.Uri
import app.careplan.recorder
import app.connection.ConnectionItem
import app.devices.deviceSeed
import app.devices.rows
import app.devices.sections
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.FeatureChecker
import com.melmenex.myhealth.ui.landing.LandingActivity
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectDevicePresenterTest {

    /**
     * lateinit because each test picks its seed in open, and the AccountStandIn is only built
     * there.
     */
    private lateinit var standIn: AccountStandIn
    private val view = recorder<ConnectDeviceView>()
    private lateinit var presenter: ConnectDevicePresenter

    /** One thread for the presenter, as the app's main thread: a reply is handled after the call that sent it returns. */
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * runBlocking on main waits until the block and the view updates it makes directly are
     * finished; replies that come later still need awaitIdle.
     */
    private fun onMain(block: () -> Unit) = runBlocking(main) { block() }

    /**
     * collections is a JSON object of extra records handed to deviceSeed; the default {} adds
     * none.
     */
    private fun open(collections: String = "{}") {
        standIn = AccountStandIn(deviceSeed(collections)).start()
        standIn.logIn()
        // FeatureChecker { false } answers false for every feature, so each test runs the wizard
        // with all feature checks off.
        presenter = ConnectDevicePresenter(standIn.buildInfo, FeatureChecker { false }, standIn.dataManager, standIn.localizer, main)
        onMain { presenter.attach(view.view) }
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        // detach runs on main like every other presenter call, and main is closed last so its
        // thread ends with the test.
        onMain { presenter.detach() }
        standIn.stop()
        main.close()
    }

    private fun select(manufacturer: String, type: String) {
        // rows() gives triples of group, index and item, and onItemClicked takes the first match's
        // group and index; first throws when no row matches, which fails the test.
        val (group, index) = presenter.rows().first { it.third.manufacturer == manufacturer && it.third.type == type }
        onMain { presenter.onItemClicked(group, index) }
        presenter.awaitIdle()
    }

    private fun next() {
        onMain { presenter.onResume() }
        presenter.awaitIdle()
    }

    private fun maps() = standIn.server.store.records("integrator/bodytrace-maps")

    @Test
    fun anLteScaleConnectsByItsScannedBarcode() {
        open()
        // The section order the presenter lists with the default seed.
        assertEquals(listOf("Blood pressure cuff", "Glucose meter", "Scale", "Health apps"), presenter.sections())

        select("BodyTrace", "scale")
        assertEquals("Scan the scale's barcode", view.last("setTitle"))
        next()
        assertEquals(21, view.last("setProgress"))

        // The scanner's result comes back through the fragment
        onMain { presenter.onOauthItemClicked("012345678901234567890") }
        assertEquals("Barcode scanned", view.last("setTitle"))
        // Two more pages lead to the connected page once the barcode is scanned.
        next()
        next()
        presenter.awaitIdle()

        assertEquals("Your scale is connected", view.last("setTitle"))
        // For this flow, showConnected gets the type label and the manufacturer, followed by two
        // nulls.
        assertEquals(listOf("Scale", "BodyTrace", null, null), view.args("showConnected").last())
        // single also checks that exactly one map was stored, and its connected attribute is the
        // string true.
        assertEquals("true", maps().single().getAsJsonObject("attributes").get("connected").asString)
    }

    @Test
    fun aHealthAppOpensItsOAuthPageInTheBrowser() {
        open()

        select("Fitbit", "health-app")
        assertEquals("Connect Fitbit to MyHealth", view.last("setTitle"))
        // The first next shows the button labelled with the provider; the second opens the
        // authorize address, which the recorder sees through showToast.
        next()
        assertEquals("Go to Fitbit", view.last("showAuthUrl"))
        next()

        // Only the start of the address is compared; its query string is not checked.
        assertTrue(view.last("showToast").toString().startsWith("https://www.fitbit.example/oauth2/authorize?"))
        assertEquals("Go to Fitbit", view.last("showAuthUrl"))
    }

    @Test
    fun aBarcodeMappedToSomeoneElseGivesTheDuplicateMessage() {
        // Seeds a map for the same barcode owned by another individual-id, so the connection
        // attempt below fails with the duplicate message.
        open("""{"integrator/bodytrace-maps": [{"id": "m1", "attributes": {"barcode": "012345678901234567890", "individual-id": "someone-else"}}]}""")

        select("BodyTrace", "scale")
        onMain { presenter.onOauthItemClicked("012345678901234567890") }
        next()
        next()
        presenter.awaitIdle()

        assertEquals("Connection failed", view.last("setTitle"))
        assertEquals("This device is already connected to another account.", view.last("showDeviceName"))
        // Still one map, so the failed attempt stored nothing.
        assertEquals(1, maps().size)
    }

    @Test
    fun theAddressTheProviderReturnsToOpensTheApp() {
        open()
        // Without an authorize address of its own, the stand-in sends the app to the return address it was given.
        standIn.server.store.records("integrator/oauth-types").first().getAsJsonObject("attributes").remove("authorize-url")

        select("Fitbit", "health-app")
        next()
        next()

        // Wraps the opened address as a browsable VIEW intent, the form a browser follows into an
        // app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(view.last("showToast") as String)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity matches the intent against the manifest's intent filters, so this fails
        // if LandingActivity no longer declares that address.
        assertEquals(LandingActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)?.activityInfo?.name)
    }

    @Test
    fun aManualIdOutsideTheAllowedLengthIsRefused() {
        open()

        select("Smart Meter", "glucose-meter")
        next()
        assertEquals("Enter your meter's ID", view.last("setTitle"))
        // onDeviceSelected passes the typed ID; 123 has 3 characters, fewer than the 7 allowed.
        onMain { presenter.onDeviceSelected("123") }
        next()

        // The refusal text arrives through showLink, and the title stays on the ID page.
        assertEquals("Enter 7 to 8 characters.", view.last("showLink"))
        assertEquals("Enter your meter's ID", view.last("setTitle"))
        // No smartmeter map was stored for the refused ID.
        assertTrue(standIn.server.store.records("integrator/smartmeter-maps").isEmpty())
    }

    @Test
    fun backFromTheFirstPageReturnsToTheList() {
        open()

        select("Garmin", "health-app")
        // onConnect on the wizard's first page backs out: the wizard hides, the empty state shows,
        // and the device rows stay loaded.
        onMain { presenter.onConnect() }

        assertTrue("hideWizard" in view.names())
        assertTrue("showEmpty" in view.names())
        assertFalse(presenter.rows().isEmpty())
    }
}
