/*
 * Turns a Page and its permission status into every text and button state of a preferences screen,
 * and handles that screen's buttons. pageLoaded is the single render path: refresh and
 * onPermissionStateChanged both call it again for the stored page. pageLoaded stores the page and
 * the status it used. Each page maps to an optional Android permission, a localized name and a
 * description. The status chooses the footer text and which of the enable and open settings
 * buttons is visible.
 */
package preferences

import android.Manifest
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import permissions.PermissionStatus

class PreferencesPresenterImpl(
        dataManager: DataManager, i18n: Localizer,
        dispatcher: CoroutineDispatcher

) : BasePresenter<PreferencesView>(dataManager, i18n, dispatcher), PreferencesPresenter {

    /**
     * Set only by pageLoaded, so refresh and onPermissionStateChanged do nothing before the first
     * load.
     */
    override var page: Page? = null
    private var permissionState: PermissionStatus? = null

    /**
     * Pages without a mapped permission, such as NotificationPermissions, get null, meaning no
     * status check and no permission request.
     */
    private fun getAndroidPermission(page: Page?) =
            when (page) {
                Page.BluetoothPermission -> Manifest.permission.BLUETOOTH
                Page.CameraPermission -> Manifest.permission.CAMERA
                Page.LocationPermission -> Manifest.permission.ACCESS_FINE_LOCATION
                Page.PhotoPermissions -> Manifest.permission.READ_EXTERNAL_STORAGE
                else -> null
            }

    private fun getPageName(page: Page) =
        when (page) {
            Page.BluetoothPermission -> localize(R.string.bluetooth)
            Page.CameraPermission -> localize(R.string.camera)
            Page.LocationPermission -> localize(R.string.location)
            Page.PhotoPermissions -> localize(R.string.photos)
            Page.NotificationPermissions -> localize(R.string.notifications)
            else -> ""
        }

    private fun getPermissionDescription(page: Page): String {
        val args = mapOf("app" to localize(R.string.app_name))
        return when (page) {
            Page.BluetoothPermission -> localize(R.string.bluetoothPermissionDescriptionApp, args)
            Page.CameraPermission -> localize(R.string.cameraPermissionDescriptionApp, args)
            Page.LocationPermission -> localize(R.string.locationPermissionDescriptionApp, args)
            Page.PhotoPermissions -> localize(R.string.photosPermissionDescriptionApp, args)
            Page.NotificationPermissions -> localize(R.string.notificationsPermissionDescriptionApp, args)
            else -> ""
        }
    }

    /**
     * NEVER_ASKED shares the denied text. If the localized page name is Camera, the feature
     * argument becomes camera; a null status gives an empty string, which hides the footer.
     */
    private fun getPermissionInfoText(page: Page, permissionState: PermissionStatus?): String {
        val args = mapOf(
            "app" to localize(R.string.app_name),
            "feature" to getPageName(page).lowercase()
        )

        return when (permissionState) {
            PermissionStatus.DENIED -> localize(R.string.permissionDeniedInfoApp, args)
            PermissionStatus.DENIED_ALWAYS -> localize(R.string.permissionDisabledInfoApp, args)
            PermissionStatus.GRANTED -> localize(R.string.permissionEnabledInfoApp, args)
            PermissionStatus.NEVER_ASKED -> localize(R.string.permissionDeniedInfoApp, args)
            null -> ""
        }
    }

    private fun getEnableFeatureText(page: Page) =
        localize(R.string.enableFeature, mapOf("feature" to getPageName(page).lowercase()))

    /**
     * Exactly one button is shown. DENIED or NEVER_ASKED shows enable; GRANTED, DENIED_ALWAYS or a
     * null status shows open settings.
     */
    private fun updateButtons(permissionState: PermissionStatus?) {
        val showEnableButton = permissionState == PermissionStatus.DENIED ||
            permissionState == PermissionStatus.NEVER_ASKED
        view?.setEnablePermissionVisible(showEnableButton)
        view?.setOpenSettingsVisible(!showEnableButton)
    }

    override fun refresh() {
        page?.also { pageLoaded(it) }
    }

    /**
     * Ignores a status equal to the stored one, so a repeated callback does not re-render. The new
     * status is passed on so pageLoaded uses it instead of reading it again from the view.
     */
    override fun onPermissionStateChanged(state: PermissionStatus) {
        if (state != permissionState) {
            permissionState = state
            page?.also { pageLoaded(it, state) }
        }
    }

    /**
     * A passed status wins over a fresh check. Refresh passes null, so the status is read again
     * from the view for the page's permission; for NotificationPermissions it stays null.
     */
    override fun pageLoaded(page: Page, permissionState: PermissionStatus?) {
        this.page = page
        this.permissionState = permissionState ?: getAndroidPermission(page)
            ?.let { view?.getPermissionState(it) }
        val footerText = getPermissionInfoText(page, this.permissionState)

        view?.setFooterText(footerText)
        // The footer is always hidden on the Bluetooth page, and on any page whose status is null,
        // because the info text is then empty.
        view?.setFooterVisible(page != Page.BluetoothPermission && footerText.isNotBlank())

        view?.also {
            it.setHeaderTitle(getPageName(page))
            it.setPermissionsTitle(getPageName(page))
            it.setPermissionsDescription(getPermissionDescription(page))
            it.setEnablePermissionText(getEnableFeatureText(page))
            it.setOpenSettingsText(localize(R.string.openSettingsButton))
            it.setPageContent(page)
        }

        updateButtons(this.permissionState)
    }

    /**
     * Bluetooth opens the system Bluetooth settings; every other page opens the app's own settings
     * screen.
     */
    override fun onOpenSettingsClick() {
        if (page == Page.BluetoothPermission) {
            view?.openBluetoothSettings()
        } else {
            view?.openAppSettings()
        }
    }

    /**
     * Does nothing when no page is loaded or the page has no mapped permission.
     */
    override fun onEnablePermissionClick() {
        getAndroidPermission(page)?.also { view?.requestPermission(it) }
    }
}
