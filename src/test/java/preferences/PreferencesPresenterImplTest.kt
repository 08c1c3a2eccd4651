/*
 * Checks how PreferencesPresenterImpl draws a permission page and handles its buttons.
 * RecordingPreferencesView answers getPermissionState with its state field and records visibility
 * flags, the enable text, requested permissions and which settings were opened. Each test sets
 * state, loads a Page, then checks what the presenter set on the view or asked it to do. setUp
 * attaches the view once and tearDown detaches it.
 */
package preferences

import android.Manifest
import android.app.Application
import app.landing.AccountStandIn
import com.melmenex.myhealth.models.analytics.Page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import permissions.PermissionStatus

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferencesPresenterImplTest {

    private val standIn = AccountStandIn()
    private val view = RecordingPreferencesView()
    private lateinit var presenter: PreferencesPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = PreferencesPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aDeniedPermissionCanBeAskedForInTheApp() {
        // state must be set before pageLoaded, since the view gives the presenter this field when
        // asked for the permission state.
        view.state = PermissionStatus.DENIED
        // The camera page with DENIED status shows the in-app enable button and hides the settings
        // link.
        presenter.pageLoaded(Page.CameraPermission)

        assertEquals(true, view.enableVisible)
        assertEquals(false, view.openSettingsVisible)
        // The enable label comes from the localizer.
        assertEquals("Enable camera", view.enableText)
        presenter.onEnablePermissionClick()
        // The camera page requests Manifest.permission.CAMERA.
        assertEquals(listOf(Manifest.permission.CAMERA), view.requested)
    }

    @Test
    fun aGrantedPermissionPointsToTheSettings() {
        // A granted permission has nothing to enable, so only the settings link is shown, and it
        // opens the app settings.
        view.state = PermissionStatus.GRANTED
        presenter.pageLoaded(Page.LocationPermission)

        assertEquals(false, view.enableVisible)
        assertEquals(true, view.openSettingsVisible)
        presenter.onOpenSettingsClick()
        assertEquals(listOf("app"), view.opened)
    }

    @Test
    fun theBluetoothPageOpensTheBluetoothSettingsAndShowsNoFooter() {
        view.state = PermissionStatus.GRANTED
        // The bluetooth page hides its footer and opens the bluetooth settings instead of the app
        // settings.
        presenter.pageLoaded(Page.BluetoothPermission)

        assertEquals(false, view.footerVisible)
        presenter.onOpenSettingsClick()
        assertEquals(listOf("bluetooth"), view.opened)
    }

    @Test
    fun aChangedStateRedrawsThePage() {
        view.state = PermissionStatus.NEVER_ASKED
        presenter.pageLoaded(Page.PhotoPermissions)

        // view.state is still NEVER_ASKED, so the redraw to granted depends only on the status
        // passed here, without a new pageLoaded.
        presenter.onPermissionStateChanged(PermissionStatus.GRANTED)

        assertEquals(false, view.enableVisible)
        assertEquals(true, view.openSettingsVisible)
    }
}

/**
 * Every flag stays null until the presenter calls its setter, so asserting true or false also
 * catches a setter that was never called. Setters returning Unit ignore their input.
 */
class RecordingPreferencesView : PreferencesView {
    var state: PermissionStatus? = null
    var enableVisible: Boolean? = null
    var openSettingsVisible: Boolean? = null
    var footerVisible: Boolean? = null
    var enableText = ""
    val requested = mutableListOf<String>()
    val opened = mutableListOf<String>()

    override val internalName: String = "PreferencesFragment"
    override fun setEnablePermissionVisible(visible: Boolean) { enableVisible = visible }
    override fun setFooterVisible(visible: Boolean) { footerVisible = visible }
    override fun setEnablePermissionText(text: String) { enableText = text }
    override fun setOpenSettingsText(text: String) = Unit
    override fun setHeaderTitle(title: String) = Unit
    override fun setPermissionsTitle(title: String) = Unit
    override fun setPermissionsDescription(header: String) = Unit
    override fun setFooterText(text: String) = Unit
    override fun setOpenSettingsVisible(visible: Boolean) { openSettingsVisible = visible }
    override fun setPageContent(page: Page) = Unit
    /**
     * Returns null until a test sets state.
     */
    override fun getPermissionState(permission: String): PermissionStatus? = state
    override fun requestPermission(permission: String) { requested += permission }
    override fun openAppSettings() { opened += "app" }
    override fun openBluetoothSettings() { opened += "bluetooth" }
}
