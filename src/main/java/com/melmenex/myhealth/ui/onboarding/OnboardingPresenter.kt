/*
 * Runs onboarding as a step machine. The view shows the current step unless its saved pref flag
 * says it was already presented; in that case advanceStep moves on and tries the next step. When
 * the view reports a step complete, the presenter sets that step's flag and advances. shownStep
 * stops a re-attached view from getting the same fragment again, and resumePending holds a
 * location completion that arrives while no view is attached.
 */
package com.melmenex.myhealth.ui.onboarding

import app.data.DataManager
import app.prefs.PrefKey
import app.ui.screens.ScreenPresenter
import app.ui.screens.ScreenView
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher

class OnboardingPresenter(dataManager: DataManager,
                          private val buildInfo: BuildInfo,
                          i18n: Localizer,
                          dispatcher: CoroutineDispatcher) : BasePresenter<ScreenPresenter>(dataManager, i18n, dispatcher), ScreenView {

    private enum class Step {
        NONE, LOCATION, WELCOME, SELECT_PHOTO, TRACKING, MAIN
    }

    private var resumePending = false

    /**
     * A non-provider app goes LOCATION, WELCOME, TRACKING, SELECT_PHOTO, MAIN. A provider app goes
     * from NONE straight to SELECT_PHOTO and then MAIN.
     */
    private var step = Step.NONE
    private var shownStep: Step? = null

    override fun attach(view: ScreenPresenter) {
        super.attach(view)

        if (resumePending) {
            resumePending = false

            completeLocationStep()
        } else {
            showCurrentStep()
        }
    }

    override fun showEmpty() {
        // Without a view the step is completed once a view attaches
        if (!isAttached()) {
            resumePending = true
        } else {
            completeLocationStep()
        }
    }

    private fun completeLocationStep() {
        prefs.setFlag(PrefKey.LOCATION_PRESENTED, true)
        advanceStep()
    }

    override fun showLoading() {
        prefs.setFlag(PrefKey.SELECT_PHOTO_PRESENTED, true)
        advanceStep()
    }

    override fun hideLoading() {
        prefs.setFlag(PrefKey.CONFIGURE_TRACKING_PRESENTED, true)
        advanceStep()
    }

    override fun showError() {
        prefs.setFlag(PrefKey.WELCOME_PRESENTED, true)
        advanceStep()
    }

    /**
     * advanceStep and showCurrentStep call each other, so steps that are already flagged are
     * skipped in one pass. The chain stops at a step that gets shown, or at MAIN, which never
     * advances. For example, with welcome and tracking flagged, leaving LOCATION passes through
     * WELCOME and TRACKING and then shows SELECT_PHOTO.
     */
    private fun advanceStep() {
        step = when (step) {
            Step.NONE -> if (buildInfo.isProviderApp) Step.SELECT_PHOTO else Step.LOCATION
            Step.LOCATION -> Step.WELCOME
            Step.WELCOME -> Step.TRACKING
            Step.SELECT_PHOTO -> Step.MAIN
            Step.TRACKING -> Step.SELECT_PHOTO
            else -> step
        }

        showCurrentStep()
    }

    private fun shouldShowLocation(): Boolean {
        // With no view attached, permission counts as not granted, so only the saved flag decides.
        val isRefreshing = view?.isRefreshing() ?: false
        val locationPresented = prefs.isFlagSet(PrefKey.LOCATION_PRESENTED)
        return !isRefreshing && !locationPresented
    }

    private fun showCurrentStep() {
        when (step) {
            Step.NONE -> advanceStep()
            Step.LOCATION -> showLocationIfNeeded()
            Step.WELCOME -> showWelcomeIfNeeded()
            Step.SELECT_PHOTO -> showSelectPhotoIfNeeded()
            Step.TRACKING -> showTrackingIfNeeded()
            Step.MAIN -> showMainStep()
        }
    }

    private fun showLocationIfNeeded() {
        if (shouldShowLocation()) {
            if (shownStep != Step.LOCATION) {
                // shownStep is set only when a view received the call. With no view attached the
                // step stays unshown, and showCurrentStep shows it on the next attach.
                view?.let {
                    it.onDestroy1()
                    shownStep = Step.LOCATION
                }
            }
        } else {
            advanceStep()
        }
    }

    private fun showWelcomeIfNeeded() {
        if (!prefs.isFlagSet(PrefKey.WELCOME_PRESENTED)) {
            if (shownStep != Step.WELCOME) {
                view?.let {
                    it.onStart1()
                    shownStep = Step.WELCOME
                }
            }
        } else {
            advanceStep()
        }
    }

    private fun showSelectPhotoIfNeeded() {
        if (!prefs.isFlagSet(PrefKey.SELECT_PHOTO_PRESENTED)) {
            if (shownStep != Step.SELECT_PHOTO) {
                view?.let {
                    it.onStart2()
                    shownStep = Step.SELECT_PHOTO
                }
            }
        } else {
            advanceStep()
        }
    }

    private fun showTrackingIfNeeded() {
        if (!prefs.isFlagSet(PrefKey.CONFIGURE_TRACKING_PRESENTED)) {
            if (shownStep != Step.TRACKING) {
                view?.let {
                    it.onStop2()
                    shownStep = Step.TRACKING
                }
            }
        } else {
            advanceStep()
        }
    }

    /**
     * MAIN has no pref flag; shownStep alone makes sure it is opened only once.
     */
    private fun showMainStep() {
        if (shownStep != Step.MAIN) {
            view?.let {
                it.onRetry()
                shownStep = Step.MAIN
            }
        }
    }

}
