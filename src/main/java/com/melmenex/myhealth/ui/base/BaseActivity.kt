/*
 * Base screen that connects each activity to shared app services. It listens to the app navigator
 * only between onStart and onStop, passes permission results from the framework on to a list of
 * listeners, and shows a full-screen progress dialog on request. onCreate sets up the system bar,
 * sends session values to the crash reporter, builds the status bar styler and registers with the
 * permission manager, and onDestroy unregisters it. A fragment lifecycle callback tracks the last
 * resumed ImagePickerFragment, so back presses can be ignored while that fragment allows
 * selection.
 */
package com.melmenex.myhealth.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.error.GenericErrorDialog
import app.prefs.PrefKey
import app.tour.StatusBarStyler
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.centivo.participant.R
import navigation.Navigator
import permissions.PermissionManager
import permissions.PermissionResultListener
import permissions.PermissionResultSource

abstract class BaseActivity : BaseActivity2(),
    InternalNameProvider,
    ErrorHandler,
    LoadingIndicator,
    Navigator.NavigationListener,
    PermissionResultSource {

    /**
     * This class never assigns it. While it is null, onEnterAnimationComplete skips
     * applyHeaderVisibility.
     */
    protected var fragment: ImagePickerFragment? = null

    /**
     * Built on first use by showLoading or hideLoading. It cannot be cancelled, so back presses
     * and outside taps leave it open and only hideLoading closes it.
     */
    private val progressDialog: AlertDialog by lazy {
        AlertDialog.Builder(this, R.style.FullScreenDialog)
            .setCancelable(false)
            .setView(LayoutInflater.from(this).inflate(R.layout.progress_dialog, null))
            .create()
    }

    /**
     * Created lazily; the first access happens in onCreate when the activity registers itself.
     */
    val permissions: PermissionManager by lazy {
        PermissionManager(
            this,
            di.getSessionRepository(),
            di.getLocalizer()
        )
    }

    /**
     * The lifecycle callback from onCreate sets this to the most recently resumed
     * ImagePickerFragment. This class never clears it, so it keeps that fragment after the
     * fragment goes away.
     */
    var currentFragment: ImagePickerFragment? = null

    /**
     * Filled by addListener. The ArrayList accepts duplicates, and each copy is notified
     * separately.
     */
    private val permissionResultListeners = ArrayList<PermissionResultListener>()
    /**
     * Picks the exit animation in onBackPressed: true slides the closing screen down, false slides
     * it right.
     */
    protected var isVertical = false

    private var _osControls: StatusBarStyler? = null

    val osControls: StatusBarStyler?
        get() = _osControls

    override val internalName: String
        get() = this.javaClass.name

    /**
     * Read again on every call, so it always uses the navigator the application object holds at
     * that moment.
     */
    private val navigator: Navigator get() = melmenexApp.navigator

    open fun isBottomNavigationVisible(): Boolean = false

    open fun hideBottomNavigation() {

    }

    open fun showBottomNavigation() {

    }

    open fun addNavigatorListener(listener: Navigator.NavigationListener) {
        navigator.addListener(listener)
    }

    open fun removeNavigatorListener(listener: Navigator.NavigationListener) {
        navigator.removeListener(listener)
    }

    open fun sendNavigationRequest(
        target: Navigator.NavigationTarget,
        id: String? = null,
        secondaryId: String? = null,
        extras: Bundle? = null
    ) {
        navigator.navigate(target, id, secondaryId, extras)
    }

    open fun localize(stringId: Int, map: Map<String, String>? = null): String {
        return di.getLocalizer().localize(stringId, map)
    }

    fun getActiveNavigatorRequest(): Navigator.NavigationRequest? {
        return navigator.current
    }

    open fun clearActiveNavigatorRequest() {
        navigator.clearCurrent()
    }

    override fun showGenericError(errorContext: String) {
        GenericErrorDialog(this, errorContext).show()
    }

    override fun showLoading() {
        // The dim is set before each show, which gives a light 0.2 dim behind the dialog.
        progressDialog.window?.setDimAmount(0.2f)
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        //empty implementation so subclasses do not have to implement it
    }

    override fun onStart() {
        super.onStart()
        // Because it listens only while started, navigation requests made while the activity is
        // stopped never reach onNavigatorRequest.
        addNavigatorListener(this)
    }

    override fun onStop() {
        super.onStop()
        removeNavigatorListener(this)
    }

    val broadcastManager: LocalBroadcastManager
        get() = LocalBroadcastManager.getInstance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupSystemBar()
        updateCrashReporter()
        _osControls = StatusBarStyler(this)

        // Paired with unregisterListener in onDestroy.
        permissions.registerListener(this)

        // The true argument makes the callback also fire for fragments inside child fragment
        // managers.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(
                    fragmentManager: FragmentManager,
                    fragment: Fragment
                ) {
                    if (fragment is ImagePickerFragment) currentFragment = fragment
                }
            }, true
        )
    }

    override fun onBackPressed() {
        // While the tracked picker allows selection, back is ignored: nothing is popped and the
        // activity stays open.
        if (currentFragment?.isSelectionAllowed == true) return
        // The activity finishes only when popBackStackIfPossible returns false.
        if (!popBackStackIfPossible(true)) {
            finish()
            if (isVertical) {
                // Called right after finish, so it sets the animation for this closing transition.
                overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.exit_to_bottom
                )
            } else {
                overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.exit_to_right
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        permissions.unregisterListener()
        hideKeyboard()
    }

    override fun addListener(listener: PermissionResultListener) {
        permissionResultListeners.add(listener)
    }

    override fun removeListener(listener: PermissionResultListener) {
        permissionResultListeners.remove(listener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each listener gets the arrays converted to lists, in the order the listeners were added.
        permissionResultListeners.forEach {
            it.onPermissionsResult(requestCode, permissions.toList(), grantResults.toList())
        }
    }

    // Int.MIN_VALUE is the flag that lets the window draw the system bar backgrounds
    protected open fun setupSystemBar() {
        window.addFlags(kotlin.Int.MIN_VALUE)
    }

    open fun overridePendingTransitionWithHorizontal() {
        overridePendingTransition(
            R.anim.enter_from_right,
            R.anim.fade_out
        )
    }

    open fun overridePendingTransitionWithVertical() {
        overridePendingTransition(
            R.anim.enter_from_bottom,
            R.anim.fade_out
        )
    }

    val isProviderApp: Boolean
        get() {
            // Calls createBuildInfo on every read; the value is never cached.
            return di.createBuildInfo().isProviderApp
        }

    protected fun updateCrashReporter() {
        // Runs on every onCreate, so the crash reporter gets the current session's user and flags
        // each time an activity is created.
        val sessionRepository = di.getSessionRepository()
        val crashReporter = di.getCrashReporter()
        crashReporter.setUserId(sessionRepository.getString(PrefKey.USER_ID, ""))
        crashReporter.setCustomBooleanKey("is_primary_individual", sessionRepository.isSameIndividual())
        crashReporter.setCustomBooleanKey("is_cicd", sessionRepository.isCicdBaseUrl(false))
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Does something only if fragment has been set; otherwise the call is skipped.
        fragment?.applyHeaderVisibility()
    }
}
