/*
 * Tests the two sections of SettingsPresenterImpl, reading rows through bindItem and recording the
 * pages that clicks ask the view to show. No login is needed: each test gets a fresh presenter
 * attached to a view that appends every page it is asked to show.
 */
package app.settings

import android.app.Application
import app.landing.AccountStandIn
import app.more.tabColor
import app.settings2.SettingsItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.Page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsPresenterImplTest {

    private val standIn = AccountStandIn()
    private val pages = mutableListOf<Page>()
    private val view = object : SettingsView {
        override val internalName: String = "SettingsFragment"
        override fun showPage(page: Page) { pages += page }
    }
    private lateinit var presenter: SettingsPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        presenter = SettingsPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Builds a section's rows by binding each position from 0 up to the item count and keeping the
     * item passed to setItem; row!! fails the test if a position binds nothing.
     */
    private fun rows(section: SettingsSection): List<SettingsItem> = (0 until presenter.getItemCount(section)).map { position ->
        var row: SettingsItem? = null
        presenter.bindItem(section, position, object : ItemBinder<SettingsItem> {
            override fun setItem(item: SettingsItem) { row = item }
        })
        row!!
    }

    @Test
    fun eachRowOpensItsPage() {
        presenter.onItemClicked(SettingsSection.QuickAccess, 1)
        presenter.onItemClicked(SettingsSection.AppPreferences, 3)

        // Position 1 of QuickAccess is Main navigation and position 3 of AppPreferences is
        // Notifications, matching the row titles checked below.
        assertEquals(listOf(Page.MainNavigationEdit, Page.NotificationPermissions), pages)
    }

    @Test
    fun theSectionsListTheirPagesWithTitlesAndColoursCountedPerSection() {
        assertEquals(listOf("Home feed", "Main navigation"), rows(SettingsSection.QuickAccess).map { it.title })
        assertEquals(listOf("Bluetooth", "Camera", "Location", "Notifications", "Photos"), rows(SettingsSection.AppPreferences).map { it.title })
        // Colours restart in each section: the first row of AppPreferences gets tabColor(0), not
        // the index that follows the two QuickAccess rows.
        assertEquals(tabColor(0), rows(SettingsSection.AppPreferences).first().iconBackgroundColor)
    }

    @Test
    fun aClickOutsideTheListOpensNothing() {
        // Minus one is outside every section, so no page may be shown.
        presenter.onItemClicked(SettingsSection.QuickAccess, -1)

        assertEquals(emptyList<Page>(), pages)
    }
}
