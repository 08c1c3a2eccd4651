/*
 * Tests the navigation-edit presenter against a logged-in AccountStandIn, with
 * RecordingNavigationEditView capturing everything the presenter pushes to the screen. Each setup
 * starts the account, logs in, builds the presenter on a BadgeManager that shares the same data
 * manager and dispatcher, then attaches and waits idle so the initial tab icons are recorded
 * before any test runs. One test replaces the first tab and checks the saved preferences through
 * the API as well as the recorded icons. The other checks the list of choices offered for a slot.
 * Teardown detaches the presenter before stopping the account so no pending work outlives the
 * server.
 */
package app.navigation.edit

import android.app.Application
import app.badges.BadgeManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.main.MainPresenterTest
import app.prefs.PrefKey
import com.melmenex.myhealth.models.showboat.MobileNavigation
import kotlinx.coroutines.runBlocking
import navigation.NavigationItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainNavigationEditPresenterTest {

    private val standIn = AccountStandIn(MainPresenterTest.mainSeed())
    private val view = RecordingNavigationEditView()
    private lateinit var presenter: MainNavigationEditPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = MainNavigationEditPresenter(BadgeManager(standIn.dataManager, standIn.dispatcher), standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aTabIsReplacedWithTheChosenFeature() {
        // Precondition from the seed: the two editable slots start as Journal then Actions.
        assertEquals(listOf("Journal", "Actions"), view.icons.map { it.name })

        // Clicking a slot makes the presenter call showReplaceDialog, which fills view.choices and
        // view.slot, so the choice must be read after this call.
        presenter.onNavSlotClicked(0)
        val choice = view.choices.first { it.name == "Medications" }
        // view.slot is 0 here, the slot the dialog was opened for, so the replacement goes into
        // the first tab.
        presenter.onNavItemSelected(choice, view.slot)
        presenter.awaitIdle()

        // The preferences are read back through the API for the stored user id and the current
        // individual, so the check covers the saved data and not only the view.
        val userId = standIn.session.getString(PrefKey.USER_ID, "")
        val stored = runBlocking { standIn.dataManager.sessionStore.showboatApi.getPreferences(userId).await() }
            .data.attributes.individualPreferences.first { it.id == standIn.session.individualId }
        assertEquals(listOf("Medications", "Actions"), stored.mobileNavItems)
        assertEquals(listOf("Medications", "Actions"), view.icons.map { it.name })
    }

    @Test
    fun theChoicesLeaveOutFixedItemsAndAreSortedByName() {
        presenter.onNavSlotClicked(1)

        assertEquals(listOf("Actions", "Journal", "Medications", "Notifications", "Settings"), view.choices.map { it.displayName })
        // The recorder starts slot at -1, so a value of 1 shows that the dialog was opened for the
        // clicked slot.
        assertEquals(1, view.slot)
    }
}

/**
 * Records presenter output in public fields: icons is pre-filled with two blank items so
 * setNavItemIcon can assign by slot index, and an index outside 0..1 would throw; findNavigation
 * returns whatever saveNavigation last stored, whatever the individualId.
 */
class RecordingNavigationEditView : NavigationEditView {
    var stored: MobileNavigation? = null
    val icons = MutableList(2) { NavigationItem(displayName = "", icon = 0, name = "") }
    var choices: List<NavigationItem> = emptyList()
    var slot = -1

    override val internalName: String = "NavigationEditFragment"
    override fun showGenericError(errorContext: String) = Unit
    override fun setNavItems(items: List<NavigationItem>) = Unit
    override fun setNavItemIcon(navItem: NavigationItem, slot: Int) { icons[slot] = navItem }
    override fun saveNavigation(individualId: String, navigation: MobileNavigation) { stored = navigation }
    override fun findNavigation(individualId: String): MobileNavigation? = stored
    override fun showReplaceDialog(itemSelected: NavigationItem, slot: Int, navItems: List<NavigationItem>) {
        this.slot = slot
        choices = navItems
    }
}
