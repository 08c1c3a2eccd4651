/*
 * Walks OnboardingPresenter through its steps using a RecordingOnboardingScreen, which records the
 * name of each step the presenter asks for. When completeEachStep is set, the screen calls the
 * presenter back at once, so a single attach runs the whole chain and steps holds the full order.
 * Which steps run depends on flags already set in the session, on isRefreshing (answered with
 * locationGranted) and on the BuildInformation given to the presenter. The screen's presenter must
 * be assigned before attach, because its callbacks go through it.
 */
package com.melmenex.myhealth.ui.onboarding

import android.app.Application
import app.landing.AccountStandIn
import app.prefs.PrefKey
import app.ui.screens.ScreenPresenter
import com.melmenex.myhealth.models.common.BuildInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The onboarding steps through OnboardingPresenter, with its screen completing each step as
 * OnboardingActivity does when the step's fragment finishes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingPresenterTest {

    private val standIn = AccountStandIn()
    private val screen = RecordingOnboardingScreen()
    private lateinit var presenter: OnboardingPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = OnboardingPresenter(standIn.dataManager, standIn.buildInfo, standIn.localizer, standIn.dispatcher)
        screen.presenter = presenter
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aNewUserGoesThroughEveryStepToTheMainScreen() {
        screen.completeEachStep = true
        presenter.attach(screen)

        assertEquals(listOf("location", "welcome", "tracking", "photo", "main"), screen.steps)
        // After the full run, SELECT_PHOTO_PRESENTED is set in the session.
        assertEquals(true, standIn.session.isFlagSet(PrefKey.SELECT_PHOTO_PRESENTED))
    }

    @Test
    fun stepsAlreadyPresentedAreSkipped() {
        // With location and welcome already flagged, tracking is the first step left, and since
        // completeEachStep is false the run stops there.
        standIn.session.setFlag(PrefKey.LOCATION_PRESENTED, true)
        standIn.session.setFlag(PrefKey.WELCOME_PRESENTED, true)

        presenter.attach(screen)

        assertEquals(listOf("tracking"), screen.steps)
    }

    @Test
    fun grantedLocationSkipsTheLocationStep() {
        // true from isRefreshing makes the presenter skip location and show welcome, where the run
        // stops.
        screen.locationGranted = true

        presenter.attach(screen)

        assertEquals(listOf("welcome"), screen.steps)
    }

    @Test
    fun aProviderBuildOnlyAsksForThePhoto() {
        // Built with isProviderApp true, the presenter goes straight to photo; screen.presenter is
        // reassigned so the callbacks reach this presenter and not the one from setUp.
        val provider = OnboardingPresenter(standIn.dataManager, BuildInformation(isProviderApp = true), standIn.localizer, standIn.dispatcher)
        screen.presenter = provider
        screen.completeEachStep = true

        provider.attach(screen)

        assertEquals(listOf("photo", "main"), screen.steps)
    }

    @Test
    fun theLocationStepCompletedWhileDetachedFinishesOnTheNextAttach() {
        presenter.attach(screen)
        // showEmpty called while detached completes the location step, so the next attach goes on
        // to welcome and LOCATION_PRESENTED is stored.
        presenter.detach()

        presenter.showEmpty()
        presenter.attach(screen)

        assertEquals(listOf("location", "welcome"), screen.steps)
        assertEquals(true, standIn.session.isFlagSet(PrefKey.LOCATION_PRESENTED))
    }

    /** Records the steps shown; with completeEachStep it finishes each step as its fragment would. */
    private class RecordingOnboardingScreen : ScreenPresenter {
        val steps = mutableListOf<String>()
        var locationGranted = false
        var completeEachStep = false
        lateinit var presenter: OnboardingPresenter
        override val internalName: String = "OnboardingActivity"
        /**
         * The presenter reads this answer to decide whether the location step is shown.
         */
        override fun isRefreshing(): Boolean = locationGranted
        /**
         * Each callback records its step and, with completeEachStep, calls the presenter method
         * that finishes it: showEmpty for location, showError for welcome, showLoading for photo,
         * hideLoading for tracking.
         */
        override fun onDestroy1() { steps.add("location"); if (completeEachStep) presenter.showEmpty() }
        override fun onStart1() { steps.add("welcome"); if (completeEachStep) presenter.showError() }
        override fun onStart2() { steps.add("photo"); if (completeEachStep) presenter.showLoading() }
        override fun onStop2() { steps.add("tracking"); if (completeEachStep) presenter.hideLoading() }
        /**
         * main calls nothing back, so a completed run ends here.
         */
        override fun onRetry() { steps.add("main") }
    }
}
