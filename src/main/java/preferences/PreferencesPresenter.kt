/*
 * Defines what a preferences screen reports to its presenter: the page loading, button clicks,
 * permission results and a refresh of the current page.
 */
package preferences

import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.Presenter
import permissions.PermissionStatus

interface PreferencesPresenter : Presenter<PreferencesView> {
    fun pageLoaded(page: Page, permissionState: PermissionStatus? = null)
    fun onEnablePermissionClick()
    fun onPermissionStateChanged(state: PermissionStatus)
    fun onOpenSettingsClick()
    fun refresh()
}
