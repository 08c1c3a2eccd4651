/*
 * Keeps the location choice as a flag that each toggle flips and mirrors to the view. On Next it
 * either asks for permission or closes the screen.
 */
package locationpermission

import app.data.DataManager
import app.prefs.PrefKey
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

class LocationPermissionPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<LocationPermissionView>(dataManager, i18n, dispatcher), LocationPermissionPresenter {

    /**
     * Starts true, so Next asks for permission unless the user toggled an odd number of times.
     */
    private var permissionsEnabled: Boolean = true

    override fun onNext() {
        if (permissionsEnabled) view?.requestLocationPermission()
        else view?.close()
    }

    override fun attach(view: LocationPermissionView) {
        super.attach(view)
        val user = prefs.getString(PrefKey.FIRST_NAME, "")
        // With no stored first name, the "" default picks the welcome that names the app;
        // otherwise the greeting gets the stored name as "user".
        if (user.isEmpty()) view.setTitle(title = localize(R.string.welcomeToApp, mapOf("app" to localize(R.string.app_name))))
        else view.setTitle(title = localize(R.string.welcomeUserTitle, mapOf("user" to user)))
    }

    override fun onLocationToggled() {
        permissionsEnabled = !permissionsEnabled
        view?.setLocationChecked(permissionsEnabled)
    }

}
