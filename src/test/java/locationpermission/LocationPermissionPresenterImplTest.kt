/*
 * Checks LocationPermissionPresenterImpl's title and its Next handling against a view that records
 * each call as a string. setUp starts the AccountStandIn without signing in, so each test decides
 * whether to call logIn before attach. The title depends on that: a signed-in user gets the
 * welcomeUserTitle string with the user's name filled in, otherwise the screen shows welcomeToApp
 * with the app name filled in.
 */
package locationpermission

import android.app.Application
import app.landing.AccountStandIn
import com.centivo.participant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationPermissionPresenterImplTest {

    private val standIn = AccountStandIn()
    private val view = RecordingLocationView()
    private lateinit var presenter: LocationPermissionPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = LocationPermissionPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theSignedInUserIsWelcomedByName() {
        standIn.logIn()

        presenter.attach(view)

        assertEquals(listOf("setTitle " + standIn.localize(R.string.welcomeUserTitle, mapOf("user" to "Sam"))), view.calls)
    }

    @Test
    fun withoutANameTheAppWelcomes() {
        presenter.attach(view)

        assertEquals(listOf("setTitle " + standIn.localize(R.string.welcomeToApp,
            mapOf("app" to standIn.localize(R.string.app_name)))), view.calls)
    }

    @Test
    fun nextAsksForLocationUnlessTheToggleIsOff() {
        presenter.attach(view)
        // Clearing drops the setTitle call made by attach, so only the Next and toggle calls are
        // compared.
        view.calls.clear()

        // Expected sequence: the first Next asks for permission, the toggle turns the switch off
        // and reports setLocationChecked false, and the second Next closes without asking.
        presenter.onNext()
        presenter.onLocationToggled()
        presenter.onNext()

        assertEquals(listOf("requestLocationPermission", "setLocationChecked false", "close"), view.calls)
    }

    /**
     * Records each call as its name followed by any argument, in call order.
     */
    private class RecordingLocationView : LocationPermissionView {
        val calls = mutableListOf<String>()
        override val internalName: String = "LocationPermissionFragment"
        override fun requestLocationPermission() { calls.add("requestLocationPermission") }
        override fun setLocationChecked(checked: Boolean) { calls.add("setLocationChecked $checked") }
        override fun close() { calls.add("close") }
        override fun setTitle(title: String) { calls.add("setTitle $title") }
    }
}
