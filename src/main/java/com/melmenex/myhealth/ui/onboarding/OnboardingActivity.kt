/*
 * Hosts the onboarding flow in one container. The presenter picks each step and calls back here to
 * swap in the matching fragment. Each fragment's listener callback is forwarded to the presenter,
 * which marks that step done and moves on. The presenter is attached in onResume and detached in
 * onPause.
 */
package com.melmenex.myhealth.ui.onboarding

import android.Manifest
import android.content.Intent
import android.os.Bundle
import app.onboarding.tracking.ConfigureTrackingFragment
import app.ui.screens.ScreenPresenter
import app.ui.screens.ScreenView
import app.welcome.WelcomeFragment
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.util.showFragment
import com.centivo.participant.R
import oscontrols.OsControlsFactory
import locationpermission.LocationPermissionFragment
import onboarding.photo.SelectPhotoFragment

class OnboardingActivity : BaseActivity(),
        ScreenPresenter,
        ConfigureTrackingFragment.CloseListener,
        LocationPermissionFragment.LocationPermissionFragmentListener,
        SelectPhotoFragment.FlowListener,
        WelcomeFragment.WelcomeListener {

    // Null until the presenter has been injected
    private val presenterOrNull: ScreenView? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
    lateinit var injectedPresenter: OnboardingPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // Injection runs after setContentView. Until it sets injectedPresenter, presenterOrNull
        // turns every forwarded call into a no-op.
        di.injectOnboardingActivity(this)

        osControls?.applyTheme(OsControlsFactory.create())

    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }

    override fun onResume() {
        super.onResume()
        presenterOrNull?.attach(this)
    }

    /**
     * When this returns true, meaning fine location is already granted, the presenter skips the
     * location step.
     */
    override fun isRefreshing(): Boolean {
        return permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onDestroy1() {
        showFragment(LocationPermissionFragment(), container = R.id.activityOnBoardingContainer)
    }

    override fun onStart1() {
        showFragment(WelcomeFragment(), container = R.id.activityOnBoardingContainer)
    }

    /**
     * Forwards to showError, which the presenter treats as the welcome step being finished.
     */
    override fun onNextClicked() {
        presenterOrNull?.showError()
    }

    override fun onStart2() {
        showFragment(SelectPhotoFragment(), container = R.id.activityOnBoardingContainer)
    }

    override fun onFlowClosed() {
        presenterOrNull?.showLoading()
    }

    override fun onStop2() {
        showFragment(ConfigureTrackingFragment(), container = R.id.activityOnBoardingContainer)
    }

    override fun onFragmentClosed() {
        presenterOrNull?.showEmpty()
    }

    override fun onRetry() {
        val intent = Intent(this, melmenexApp.mainActivityClass)
        // CLEAR_TASK together with NEW_TASK clears the onboarding task, so the main screen becomes
        // the task root. The zero transition and finish avoid an animation and leave no way back
        // to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onCloseRequested() {
        presenterOrNull?.hideLoading()
    }

}
