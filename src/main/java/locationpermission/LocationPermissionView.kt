/*
 * Operations the location presenter calls on its screen: ask permission, set checkbox and title,
 * close.
 */
package locationpermission

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface LocationPermissionView : InternalNameProvider {

    fun requestLocationPermission()

    fun setLocationChecked(checked: Boolean)

    fun close()

    fun setTitle(title: String)

}
