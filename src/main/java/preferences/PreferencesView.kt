/*
 * Lists what the preferences presenter needs from its screen: setters for the header, titles,
 * description, footer, button texts and visibility, and page-specific content, plus permission
 * checks, permission requests and opening system settings.
 */
package preferences

import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.InternalNameProvider
import permissions.PermissionStatus

interface PreferencesView : InternalNameProvider {
    fun setEnablePermissionVisible(visible: Boolean)
    fun setFooterVisible(visible: Boolean)
    fun setEnablePermissionText(text: String)
    fun setOpenSettingsText(text: String)
    fun setHeaderTitle(title: String)
    fun setPermissionsTitle(title: String)
    fun setPermissionsDescription(header: String)
    fun setFooterText(text: String)
    fun setOpenSettingsVisible(visible: Boolean)
    fun setPageContent(page: Page)

    fun getPermissionState(permission: String): PermissionStatus?
    fun requestPermission(permission: String)
    fun openAppSettings()
    fun openBluetoothSettings()
}
