/*
 * Shows one permission or preferences page, chosen by a Page passed in the arguments, and forwards
 * every user action to a presenter that decides which texts and buttons to show. The presenter is
 * injected in onCreate, then attached and given the page in onViewCreated. It is re-attached and
 * refreshed in onResume and detached in onPause. It drives the screen through the PreferencesView
 * setters, which look up their widgets by id on each call and do nothing when a widget is absent.
 * Permission checks, permission requests and the app settings screen go through the permissions
 * object.
 */
package preferences

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.EmulatorDetector
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import javax.inject.Inject
import notifications.EmailNotificationPreferencesLayout
import permissions.PermissionStatus

class PreferencesFragment : ImagePickerFragment(),
    PreferencesView {
    companion object {
        private const val PREFERENCES_PAGE_ID = "com.melmenex.myhealth.ui.settings.preferences"

        /**
         * The page is stored as its enum name under PREFERENCES_PAGE_ID, and onViewCreated turns
         * it back into a Page with valueOf.
         */
        fun newInstance(page: Page) =
            PreferencesFragment().apply {
                arguments = Bundle().apply { putString(PREFERENCES_PAGE_ID, page.name) }
            }
    }

    @Inject
    lateinit var injectedPresenter: PreferencesPresenterImpl

    /**
     * Stays null until injection has run, so each presenter call in this class is skipped rather
     * than failing on an uninitialized lateinit when hostActivity or its di was missing in
     * onCreate.
     */
    private val presenterOrNull: PreferencesPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.di?.injectPreferencesFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.preferences_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to BluetoothPermission when no argument was stored; a stored name that
        // matches no Page makes valueOf throw.
        val page = arguments?.getString(PREFERENCES_PAGE_ID)?.let { Page.valueOf(it) }
            ?: Page.BluetoothPermission

        hostActivity?.also {
            headerView?.bind(it)
        }
        // Attach is called before pageLoaded, which pushes every text and button state through the
        // presenter's view; onResume repeats both steps through refresh.
        presenterOrNull?.attach(this)
        presenterOrNull?.pageLoaded(page)

        openSettingsButton?.setOnClickListener { presenterOrNull?.onOpenSettingsClick() }
        enablePermissionButton?.setOnClickListener { presenterOrNull?.onEnablePermissionClick() }
    }

    override fun setFooterVisible(visible: Boolean) {
        permissionsFooterView?.setVisible(visible)
    }

    override fun setEnablePermissionText(text: String) {
        enablePermissionButton?.text = text
    }

    override fun setOpenSettingsText(text: String) {
        openSettingsButton?.text = text
    }

    override fun setPermissionsTitle(text: String) {
        permissionsTitleView?.text = text
    }

    override fun setFooterText(text: String) {
        permissionsFooterView?.text = text
    }

    override fun setPermissionsDescription(header: String) {
        permissionsDescriptionView?.text = header
    }

    /**
     * Only NotificationPermissions gets extra content, an email notification layout wired to the
     * activity's dependencies. Any other page, or a missing activity, leaves the section empty.
     * The section is cleared first, so repeated pageLoaded calls never stack duplicate layouts.
     */
    override fun setPageContent(page: Page) {
        val view = if (page == Page.NotificationPermissions) {
            hostActivity?.let { activity ->
                EmailNotificationPreferencesLayout(activity, null).apply {
                    injectDependencies(activity.di)
                }
            }
        }
        else null

        preferenceSection?.removeAllViews()
        if (view != null) {
            preferenceSection?.addView(view)
        }
    }

    /**
     * Each lookup runs on every access against the current root view. It returns null before
     * onCreateView, after the view is gone, or when the id is missing or holds another widget
     * type, and callers handle that with safe calls.
     */
    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    val permissionsFooterView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentPermissionsFooter) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    val enablePermissionButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentEnablePermission) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }
    val openSettingsButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentOpenSettings) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }
    val permissionsTitleView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentPermissionsTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    val permissionsDescriptionView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentPermissionsDescription) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    val preferenceSection: ViewGroup?
        get() = try {
            view?.findViewById<View>(R.id.preferencesFragmentPreferenceSection) as? ViewGroup
        } catch (e: ClassCastException) {
            null
        }

    override fun setOpenSettingsVisible(visible: Boolean) {
        openSettingsButton?.setVisible(visible, true)
    }

    /**
     * Returns null when there is no permissions object; the presenter then shows an empty, hidden
     * footer and the open settings button.
     */
    override fun getPermissionState(permission: String): PermissionStatus? = permissions?.checkPermission(permission)

    override fun setEnablePermissionVisible(visible: Boolean) {
        enablePermissionButton?.setVisible(visible, true)
    }

    override fun openAppSettings() {
        permissions?.openAppSettings()
    }

    /**
     * On an emulator the Bluetooth settings screen is not launched and a snackbar is shown
     * instead.
     */
    override fun openBluetoothSettings() {
        if (!EmulatorDetector.isEmulator()) {
            startActivity(Intent().apply { action = Settings.ACTION_BLUETOOTH_SETTINGS })
        } else {
            showSnackbar("Not allowed on emulators")
        }
    }

    /**
     * The result arrives in a callback, and the presenter reloads the page only when the returned
     * status differs from the one it last stored.
     */
    override fun requestPermission(permission: String) {
        permissions?.requestPermission(permission) { status ->
            presenterOrNull?.onPermissionStateChanged(status)
        }
    }

    override fun setHeaderTitle(text: String) {
        headerView?.text = text
    }

    override fun onResume() {
        super.onResume()
        // Re-attached because onPause detaches. Refresh re-reads the permission state, which may
        // have changed while paused.
        presenterOrNull?.attach(this)
        presenterOrNull?.refresh()
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }
}
