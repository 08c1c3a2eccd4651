package app.main

import android.app.Application
import app.badges.BadgeManager
import app.charts.ChartInfoManager
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.PrefKey
import app.time.DateFormat
import app.tour.TourPage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmenex.myhealth.models.showboat.MobileNavigation
import kotlinx.coroutines.runBlocking
import navigation.NavigationItem
import navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainPresenterTest {

    private val standIn = AccountStandIn(mainSeed())
    private val view = RecordingMainView()
    private lateinit var presenter: MainPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        // The tour is covered by its own tests; elsewhere it has been seen already.
        standIn.session.setFlag(PrefKey.NEW_LOOK_TOUR_2020_SHOWN, true)
        presenter = newPresenter()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun newPresenter() = MainPresenter(
        BadgeManager(standIn.dataManager, standIn.dispatcher),
        ChartInfoManager(standIn.dataManager, standIn.dispatcher),
        standIn.dataManager, standIn.localizer, standIn.dispatcher
    )

    private fun attach() {
        presenter.attach(view)
        presenter.awaitIdle()
    }

    private fun preferences() = runBlocking {
        // Fetches the preferences for the stored user id and picks the entry for the session's
        // individual id; first throws if there is none.
        standIn.dataManager.sessionStore.showboatApi.getPreferences(standIn.session.getString(PrefKey.USER_ID, "")).await()
            .data.attributes.individualPreferences.first { it.id == standIn.session.individualId }
    }

    @Test
    fun theTabsAreTheServedNavigationWithTheirBadges() {
        attach()

        val tabs = view.navItems.last()
        assertEquals(listOf("Home", "Journal", "Actions", "More"), tabs.map { it.name })
        // The More tab sums its items' badges: two unread notifications.
        assertEquals(listOf("", "", "", "2"), tabs.map { it.badge })
        // The navigation passed to openNavItem is kept and must hold the same primary items as the
        // tabs.
        assertEquals(listOf("Home", "Journal", "Actions", "More"), view.stored?.primaryItems?.map { it.name })
        assertTrue("the More page is told", "showWelcome" in view.calls)
    }

    @Test
    fun aPinnableMoreItemIsPinnedToTheHomeFeedAndThenOffersUnpin() {
        attach()
        // Medications gets pin plus the tabs not fixed in the route's navigation; Home and More
        // are fixed, so they are never offered.
        assertEquals(listOf("pin", "Journal", "Actions"), presenter.getNotifications("Medications").map { it.name })

        presenter.showToast("pin", "Medications")
        presenter.awaitIdle()

        // Pinning stores the feature in lower case, and the item's first option then turns to
        // unpin.
        assertEquals(listOf("medications"), preferences().pinnedFeatures)
        assertEquals("unpin", presenter.getNotifications("Medications").first().name)
    }

    @Test
    fun aMoreItemReplacesTheChosenTab() {
        attach()

        presenter.showToast("Journal", "Medications")
        presenter.awaitIdle()

        // Choosing Journal swaps it for Medications, leaving Medications and Actions as the
        // non-fixed tabs.
        assertEquals(listOf("Medications", "Actions"), preferences().mobileNavItems)
    }

    @Test
    fun itemsThatAreNotPinnableOfferOnlyTheTabs() {
        attach()

        assertEquals(listOf("Journal", "Actions"), presenter.getNotifications("Settings").map { it.name })
        // Settings offers no pin, only the tabs, and Home, itself a fixed tab, offers nothing.
        assertEquals(emptyList<String>(), presenter.getNotifications("Home").map { it.name })
    }

    @Test
    fun aNavigationRequestSelectsItsTabOrOpensItsScreen() {
        attach()

        presenter.setFilter(request(Navigator.NavigationTarget.Actions))
        presenter.setFilter(request(Navigator.NavigationTarget.Medications))
        presenter.setFilter(request(Navigator.NavigationTarget.Journal))

        // Tab indexes follow Home, Journal, Actions, More, so Actions is 2 and Journal is 1, while
        // Medications, an item under More, opens the drawer.
        assertEquals(listOf("setSelectedTab 2", "openDrawer", "setSelectedTab 1"), view.calls.filter { it.startsWith("setSelectedTab") || it == "openDrawer" })
    }

    @Test
    fun aRequestBeforeTheNavigationOpensItsScreenOnceTheTabsAreSet() {
        // The request is made before attach, and its screen must open only after setNavItems.
        presenter.setFilter(request(Navigator.NavigationTarget.ConnectedDevices))
        attach()

        assertEquals(listOf("setNavItems", "showProgress"), view.calls.filter { it == "setNavItems" || it == "showProgress" }.take(2))
    }

    @Test
    fun aDeclinedCallClosesThePromptAndAnAcceptedOneOpensTheCall() {
        attach()

        presenter.showDialog("token", "channel-1", null)
        presenter.showError("participant-1")
        presenter.awaitIdle()

        // The two calls must yield showRetry, then showConfirm with the token and channel, then
        // showRetry again.
        assertEquals(listOf("showRetry", "showConfirm token channel-1", "showRetry"), view.calls.filter { it.startsWith("showRetry") || it.startsWith("showConfirm") })
    }

    @Test
    fun theTourPagesOnAndIsNotShownAgain() {
        standIn.session.setFlag(PrefKey.NEW_LOOK_TOUR_2020_SHOWN, false)
        attach()
        assertEquals(3, view.tour.size)

        view.onTour(2)
        view.onTour(2)
        view.onTour(2)
        // Dismissing the finished tour reports cancel, which is ignored.
        view.onTour(0)

        assertEquals(listOf("setBadgeCount 1", "setBadgeCount 2", "clearBadge"), view.calls.filter { it.startsWith("setBadgeCount") || it == "clearBadge" })
        assertTrue(standIn.session.isFlagSet(PrefKey.NEW_LOOK_TOUR_2020_SHOWN))
        presenter.detach()
        view.tour = emptyList()
        attach()
        // The flag was saved, so a fresh attach binds no tour pages.
        assertEquals(0, view.tour.size)
    }

    @Test
    fun cancellingTheTourEndsIt() {
        standIn.session.setFlag(PrefKey.NEW_LOOK_TOUR_2020_SHOWN, false)
        attach()

        view.onTour(0)

        // Cancelling on the first page clears the badge at once and still marks the tour as shown.
        assertEquals(listOf("clearBadge"), view.calls.filter { it.startsWith("setBadgeCount") || it == "clearBadge" })
        assertTrue(standIn.session.isFlagSet(PrefKey.NEW_LOOK_TOUR_2020_SHOWN))
    }

    @Test
    fun aFailedNavigationFetchKeepsTheStoredTabsAndSaysSo() {
        attach()
        presenter.detach()
        standIn.server.stop()
        view.navItems.clear()

        presenter.attach(view)
        presenter.awaitIdle()

        // With the server stopped, the first tab list comes from the navigation kept by the
        // earlier attach, and a generic error is shown too.
        assertEquals(listOf("Home", "Journal", "Actions", "More"), view.navItems.first().map { it.name })
        assertTrue(view.calls.any { it.startsWith("showGenericError") })
    }

    private fun request(target: Navigator.NavigationTarget) = Navigator.NavigationRequest(target, null, "2024-03-01T08:00:00", null, null)

    companion object {
        fun mainSeed(): JsonObject = AccountStandIn.defaultSeed().apply {
            // The asterisk in the route key stands for any individual id in the path.
            getAsJsonObject("routes").add("GET showboat/v2/individuals/*/get-mobile-navigation/", JsonParser.parseString(NAVIGATION))
            getAsJsonObject("collections").add("courier/user-notifications", JsonParser.parseString(
                NOTIFICATIONS.replace("DAY1", serverTime(1)).replace("DAY2", serverTime(2))))
        }

        /** A time stamp of March 2024, written as the service writes them. */
        private fun serverTime(day: Int) =
            LocalDateTime.of(2024, 3, day, 8, 0).format(DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))

        private const val NAVIGATION = """{"data": {
            "primary-items": [
                {"name": "Home", "display-name": "Home", "is-fixed": true},
                {"name": "Journal", "display-name": "Journal"},
                {"name": "Actions", "display-name": "Actions"},
                {"name": "More", "display-name": "More", "is-fixed": true}],
            "secondary-sections": [
                {"display-name": "Your care", "items": [
                    {"name": "Medications", "display-name": "Medications"},
                    {"name": "Notifications", "display-name": "Notifications"}]},
                {"display-name": "Account", "items": [
                    {"name": "Settings", "display-name": "Settings"}]}]}}"""

        // Neither notification is acknowledged, which gives the More tab its badge of 2.
        private const val NOTIFICATIONS = """[
            {"id": "n1", "attributes": {"created-at": "DAY2", "acknowledged": false,
                "data": {"fcm": {"category": "todo", "title": "New to-do", "body": "Walk", "data": {"todo-id": "t1"}}}}},
            {"id": "n2", "attributes": {"created-at": "DAY1", "acknowledged": false,
                "data": {"fcm": {"category": "", "title": "Hello", "body": "Welcome"}}}}]"""
    }
}

/** Records what the presenter asks of the main screen, by the names of the calls. */
class RecordingMainView : MainView {
    val calls = mutableListOf<String>()
    /**
     * One entry per setNavItems call, so a test can see the first or the last tab list.
     */
    val navItems = mutableListOf<List<NavigationItem>>()
    var stored: MobileNavigation? = null
    var tour: List<TourPage> = emptyList()
    /**
     * A no-op until bindItems sets it, so onTour before any tour is bound does nothing.
     */
    private var tourListener: (Int) -> Unit = {}

    fun onTour(code: Int) = tourListener(code)

    override val internalName: String = "MainActivity"
    override fun showGenericError(errorContext: String) { calls += "showGenericError $errorContext" }
    override fun setNavItems(navItems: List<NavigationItem>) { this.navItems += navItems; calls += "setNavItems" }
    override fun setSelectedTab(tabId: Int) { calls += "setSelectedTab $tabId" }
    override fun showLogin() { calls += "showLogin" }
    override fun showEmpty() { calls += "showEmpty" }
    override fun setBadgeCount(badgeCount: Int) { calls += "setBadgeCount $badgeCount" }
    override fun hideProgress() { calls += "hideProgress" }
    override fun openDrawer() { calls += "openDrawer" }
    override fun showOffline() { calls += "showOffline" }
    override fun showProgress() { calls += "showProgress" }
    override fun showCount(id: String, count: Int?) { calls += "showCount $id $count" }
    override fun showSplash() { calls += "showSplash" }
    override fun finishScreen() { calls += "finishScreen" }
    override fun clearBadge() { calls += "clearBadge" }
    override fun showActions() { calls += "showActions" }
    override fun disableInput() { calls += "disableInput" }
    override fun showStatus(id: String, url: String, action: Boolean) { calls += "showStatus $id $url $action" }
    /**
     * The action argument is not recorded.
     */
    override fun showDetails(startPhone: String, id: String, url: String, action: String?) { calls += "showDetails $startPhone $id $url" }
    override fun enableInput() { calls += "enableInput" }
    override fun showHome() { calls += "showHome" }
    override fun hideKeyboard() { calls += "hideKeyboard" }
    override fun showWelcome() { calls += "showWelcome" }
    override fun showRetry() { calls += "showRetry" }
    override fun resetState() { calls += "resetState" }
    /**
     * Returns whatever openNavItem last saved, whatever the id; this is how a second attach finds
     * the earlier tabs.
     */
    override fun getNavigation(id: String): MobileNavigation? = stored
    override fun showConfirm(id: String, action: String, url: String?) { calls += "showConfirm $id $action" }
    override fun openNavItem(id: String, action: MobileNavigation) { stored = action }
    override fun bindItems(items: List<TourPage>, data: (Int) -> Unit) { tour = items; tourListener = data; calls += "bindItems" }
}
