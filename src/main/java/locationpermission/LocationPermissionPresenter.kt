/*
 * Contract for the location screen's presenter: a Next action and a toggle.
 */
package locationpermission

import com.melmenex.myhealth.ui.base.Presenter

interface LocationPermissionPresenter : Presenter<LocationPermissionView> {

    fun onNext()

    fun onLocationToggled()

}
