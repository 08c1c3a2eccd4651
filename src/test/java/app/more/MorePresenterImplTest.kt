package app.more

import android.app.Application
import app.badges.BadgeManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.main.MainPresenterTest
import app.moresection.MoreSection
import com.melmenex.myhealth.models.showboat.MobileNavigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MorePresenterImplTest {

    /**
     * Built when the test instance is created. setUp then starts it and logs in before the
     * presenter exists.
     */
    private val standIn = AccountStandIn(MainPresenterTest.mainSeed())
    private val view = RecordingMoreView()
    private lateinit var presenter: MorePresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = MorePresenterImpl(BadgeManager(standIn.dataManager, standIn.dispatcher), standIn.buildInfo, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theMorePageListsTheSecondarySectionsWithBadgesAndColours() {
        val sections = view.shown
        // Only sections with visible items appear, here two of them holding three items in all.
        assertEquals(listOf("Your care", "Account"), sections.map { it.displayName })
        assertEquals(listOf("Medications", "Notifications", "Settings"), sections.flatMap { it.items }.map { it.name })
        // Only Notifications carries a badge, 2. The others carry an empty string rather than
        // null.
        assertEquals(listOf("", "2", ""), sections.flatMap { it.items }.map { it.badge })
        // Colours follow the visible items across sections.
        assertEquals((0..2).map { tabColor(it) }, sections.flatMap { it.items }.map { it.iconBackgroundColor })
    }

    @Test
    fun aTappedItemOpensItsScreen() {
        presenter.onSectionSelected("Medications")
        presenter.onSectionSelected("Settings")
        // An unknown name logs no call, so only the two known screens open.
        presenter.onSectionSelected("NoSuchPage")

        assertEquals(listOf("showMedications", "showSettings"), view.calls)
    }

    @Test
    fun signingOutEndsTheSessionAndReturnsToLanding() {
        presenter.onSectionSelected("SignOut")
        presenter.awaitIdle()

        assertEquals(listOf("returnToLanding"), view.calls)
        assertFalse(standIn.session.isLoggedIn)
    }

    @Test
    fun aNewNotificationRefreshesTheBadges() {
        // Every notification on the server is marked acknowledged before the refresh.
        standIn.server.store.records("courier/user-notifications").forEach {
            it.getAsJsonObject("attributes").addProperty("acknowledged", true)
        }

        presenter.onNotificationReceived()
        presenter.awaitIdle()

        // After the refresh, no item keeps a badge.
        assertTrue(view.shown.flatMap { it.items }.all { it.badge.isEmpty() })
    }
}

/**
 * Logs each navigation method by name in calls and keeps only the latest sections passed to
 * setSections. The other setters do nothing, and getNavigation answers null.
 */
class RecordingMoreView : MoreView {
    val calls = mutableListOf<String>()
    var shown: List<MoreSection> = emptyList()

    override val internalName: String = "MoreFragment"
    /**
     * Errors are logged too, so an error during setUp would break the tests that expect an exact
     * list of calls.
     */
    override fun showGenericError(errorContext: String) { calls += "showGenericError" }
    override fun setDisclaimer(disclaimer: String?) = Unit
    override fun setLogoUrl(url: String) = Unit
    override fun setLogoResource(id: Int) = Unit
    override fun setVersion(version: String) = Unit
    override fun setSections(sections: List<MoreSection>) { shown = sections }
    override fun getNavigation(individualId: String): MobileNavigation? = null
    override fun returnToLanding() { calls += "returnToLanding" }
    override fun showActions() { calls += "showActions" }
    override fun showAppointments() { calls += "showAppointments" }
    override fun showSynoDor() { calls += "showSynoDor" }
    override fun showChallenges() { calls += "showChallenges" }
    override fun showConnectedDevices() { calls += "showConnectedDevices" }
    override fun showDorreZa() { calls += "showDorreZa" }
    override fun showHelpCenter() { calls += "showHelpCenter" }
    override fun showJournal() { calls += "showJournal" }
    override fun showLearning() { calls += "showLearning" }
    override fun showMedications() { calls += "showMedications" }
    override fun showMessageChannels() { calls += "showMessageChannels" }
    override fun showMyAccount() { calls += "showMyAccount" }
    override fun showNotifications() { calls += "showNotifications" }
    override fun showNutrition() { calls += "showNutrition" }
    override fun showSettings() { calls += "showSettings" }
    override fun showSurveys() { calls += "showSurveys" }
    override fun showTestResults() { calls += "showTestResults" }
    override fun showTodos() { calls += "showTodos" }
}
