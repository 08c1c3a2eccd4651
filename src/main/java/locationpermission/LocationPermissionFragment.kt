/*
 * Shows the location-permission onboarding screen and passes its input to an injected presenter.
 * The fragment inflates the layout and fills the label, description and button text. It routes
 * checkbox changes, card taps and the Next tap to the presenter. The presenter answers through the
 * view methods: setting the title or checkbox, asking for fine location permission, or closing.
 */
package locationpermission

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject

class LocationPermissionFragment : ImagePickerFragment(), LocationPermissionView {

    /**
     * Implemented by the host activity to learn when this screen is finished; close is the only
     * caller in this file.
     */
    interface LocationPermissionFragmentListener {

        fun onFragmentClosed()

    }

    /**
     * Set by injection in onCreate and read only through presenter, so UI callbacks that arrive before
     * injection are skipped instead of throwing.
     */
    @Inject
    lateinit var injectedPresenter: LocationPermissionPresenterImpl

    // Null until injection has happened
    private val presenter: LocationPermissionPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Null when the activity does not implement the listener; close then only hides loading.
     */
    private val listener get() = (activity as? LocationPermissionFragmentListener)

    /**
     * Each of these getters looks the view up again on every access. It yields null before the
     * view exists, after it is gone, or when the found view is of another type, so every use goes
     * through a safe call and does nothing then.
     */
    private val locationLabel get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentEnableLocationLabel) as? BetterTextView } catch (e: ClassCastException) { null }
    private val locationDescription get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentEnableLocationDescription) as? BetterTextView } catch (e: ClassCastException) { null }
    private val welcomeTitle get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentWelcomeTitle) as? BetterTextView } catch (e: ClassCastException) { null }
    private val locationCheckbox get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentEnableLocation) as? CheckboxView } catch (e: ClassCastException) { null }
    private val nextButton get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentNext) as? ButtonView } catch (e: ClassCastException) { null }
    private val locationCard get() = try { view?.findViewById<View>(R.id.locationPermissionFragmentCard) as? MaterialCardView } catch (e: ClassCastException) { null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host activity or its injector is absent, injection is skipped and presenter stays
        // null, so every UI callback below does nothing.
        hostActivity?.di?.injectLocationPermissionFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.location_permission_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        locationLabel?.text = localize(id = R.string.locationServicesPermissionTitle)
        // The app name fills the "app" parameter of the description string.
        val parameters = mapOf("app" to localize(id = R.string.app_name))
        locationDescription?.text = localize(
            id = R.string.locationServicesPermissionDescriptionApp,
            params = parameters
        )
        // Changing the checkbox and tapping the card both flip the presenter's flag; the presenter
        // then pushes the new state back through setLocationChecked.
        locationCheckbox?.setOnCheckChangeListener { _, _ ->
            presenter?.onLocationToggled()
        }
        locationCard?.setOnClickListener {
            presenter?.onLocationToggled()
        }
        nextButton?.configure(localize(R.string.nextButton)) {
            presenter?.onNext()
        }
    }

    override fun requestLocationPermission() {
        // Asks for fine location; the callback calls close without reading any result, so the
        // screen closes whatever the outcome.
        hostActivity?.permissions?.requestPermission(permission = Manifest.permission.ACCESS_FINE_LOCATION) {
            close()
        }
    }

    override fun setTitle(title: String) {
        welcomeTitle?.text = title
    }

    override fun setLocationChecked(checked: Boolean) {
        locationCheckbox?.setChecked(checked)
    }

    /**
     * The presenter holds this view only between onResume and onPause; presenter calls outside that window
     * reach no view.
     */
    override fun onResume() {
        super.onResume()
        presenter?.attach(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    /**
     * The listener is told first, then the host's loading is hidden.
     */
    override fun close() {
        listener?.onFragmentClosed()
        hostActivity?.hideLoading()
    }

}
