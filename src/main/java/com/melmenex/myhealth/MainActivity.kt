/*
 * Hosts the app's main screen: a four-tab bottom bar, a quick-add button and a fragment area, all
 * driven by an injected MainPresenter. The presenter calls the MainView methods to swap fragments,
 * open dialogs or fill the tabs through setNavItems. A tab tap goes through showPage, which
 * records currentItemName so the same page is not rebuilt twice. Broadcasts are passed on to the
 * presenter or the BluetoothHandler, with each register in onCreate or onStart matched by an
 * unregister in onDestroy or onStop. Notification extras from the launch intent or onNewIntent
 * become navigation requests.
 */
package com.melmenex.myhealth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import aboutme.AboutMeFragment
import actions.ActionsFragment
import app.synodor.SynoDorFragment
import app.challenges.ChallengesFragment
import app.conversations.ConversationsFragment
import app.devices.DevicesFragment
import app.devices.view.NutritionLogFragment
import app.dorreza.DorreZaFragment
import app.main.MainPresenter
import app.main.MainView
import app.main.NotificationsView
import app.medications.MedicationsFragment
import app.more.MoreFragment
import app.notifications.NotificationsFragment
import app.settings.SettingsFragment
import app.surveys.SurveysFragment
import app.tour.TourDialog
import app.tour.TourPage
import app.tour.TransientMessageDialog
import app.todos.TodosFragment
import appointments.AppointmentsFragment
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.courier.NotificationDataActionReminder
import com.melmenex.myhealth.models.courier.NotificationDataCarePlan
import com.melmenex.myhealth.models.courier.NotificationDataContent
import com.melmenex.myhealth.models.courier.NotificationDataMedicationReminder
import com.melmenex.myhealth.models.courier.NotificationDataMessagingBase
import com.melmenex.myhealth.models.courier.NotificationDataOrgAppointment
import com.melmenex.myhealth.models.courier.NotificationDataTodo
import com.melmenex.myhealth.models.courier.NotificationDataVideoAppointment
import com.melmenex.myhealth.models.courier.getParsedSchedulers
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.add.AddActivity
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.interviews.InterviewDialog
import ui.moreitem.MoreItem
import ui.moreitem.MoreItemView
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.ui.video.incoming.IncomingCallDialog
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.LocationUpdater
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.showWithFade
import com.melmenex.myhealth.util.replaceRootFragment
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.toNotificationData
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.ble.BluetoothHandler
import helpcenter.HelpCenterFragment
import home.HomeFragment
import journal.JournalFragment
import learning.LearningFragment
import navigation.NavigationItem
import navigation.NavigationStore
import navigation.Navigator
import testresults.TestResultsFragment
import javax.inject.Inject

/**
 * As IncomingCallDialog.Listener, the activity receives the caller's accept or decline in
 * onCallAccepted and onCallDeclined and hands both to the presenter.
 */
class MainActivity : BaseActivity(), MainView, IncomingCallDialog.Listener {

    companion object {
        /**
         * Bundle key for currentItemName. onCreate restores it, so after recreation setNavItems
         * sees a page already chosen and does not jump back to the first tab.
         */
        private const val ARG_ITEM_NAME = "currentItemName"
    }

    @Inject
    lateinit var injectedPresenter: MainPresenter

    private var messageDisplay: TransientMessageDialog? = null
    private var incomingCallDialog: IncomingCallDialog? = null
    private var interviewDialog: InterviewDialog? = null
    private var locationProvider: LocationUpdater? = null
    private var pageSelectionDialog: TourDialog? = null
    private var tabItems: List<NavigationItem> = emptyList()
    private var currentItemName: String = ""
    private var contextItem: MoreItem? = null
    private var contextOptions: List<NavigationItem> = emptyList()
    private var navigationProvider: NavigationStore? = null

    var bluetoothManager: BluetoothHandler? = null

    /**
     * Returns null until di.injectMainActivity has filled the lateinit field in onCreate.
     * Receivers and callbacks that fire before then silently do nothing instead of throwing.
     */
    private val navigationPresenter: NotificationsView? get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Looks the bar up on every access. It yields null when the view is missing or has another
     * type, so every caller uses safe calls.
     */
    private val bottomNavigation: BottomNavigationView?
        get() = try { findViewById<View>(R.id.activityMainBottomNav) as? BottomNavigationView } catch (e: ClassCastException) { null }

    private val quickAddButton: ImageButton? get() = findViewById<View>(R.id.activityMainQuickAdd) as? ImageButton

    /**
     * Each of the four tab getters finds a menu item's view inside the bar by its menu id.
     * getTabView maps tab indexes 0 to 3 onto them.
     */
    private val findFirstTabView: BottomNavigationItemView?
        get() { val nav = bottomNavigation ?: return null; return try { nav.findViewById<View>(R.id.bottomTabsMenuFirst) as? BottomNavigationItemView } catch (e: ClassCastException) { null } }

    private val findSecondTabView: BottomNavigationItemView?
        get() { val nav = bottomNavigation ?: return null; return try { nav.findViewById<View>(R.id.bottomTabsMenuSecond) as? BottomNavigationItemView } catch (e: ClassCastException) { null } }

    private val findThirdTabView: BottomNavigationItemView?
        get() { val nav = bottomNavigation ?: return null; return try { nav.findViewById<View>(R.id.bottomTabsMenuThird) as? BottomNavigationItemView } catch (e: ClassCastException) { null } }

    private val findFourthTabView: BottomNavigationItemView?
        get() { val nav = bottomNavigation ?: return null; return try { nav.findViewById<View>(R.id.bottomTabsMenuFourth) as? BottomNavigationItemView } catch (e: ClassCastException) { null } }

    // BroadcastReceivers
    private val bluetoothRecordReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra becomes an empty string. The split then yields a one-element list
            // holding an empty string: "" gives [""], while "A,B" gives ["A","B"].
            val mac = intent?.getStringExtra("NAME") ?: ""
            val typesString = intent?.getStringExtra("SERIES_TYPES") ?: ""
            val types = typesString.split(",")
            navigationPresenter?.updateTopics(mac, types)
        }
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val manager = bluetoothManager ?: return
            // A missing extra defaults to Integer.MIN_VALUE, which matches neither branch. State
            // 12 resyncs auto-connections, 10 disconnects every device, and any other value does
            // nothing. Nothing happens at all while bluetoothManager is null.
            when (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                12 -> manager.syncAutoConnections()
                10 -> manager.disconnectAll()
            }
        }
    }

    private val deviceConnectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            // Every connected-device broadcast triggers a fresh sync of auto-connections. It does
            // nothing before initBluetoothManager has created the handler.
            bluetoothManager?.syncAutoConnections()
        }
    }

    private val foregroundReceiver = object : BroadcastReceiver() {
        // onCreate registers this receiver for two actions, ForegroundEntered and
        // NotificationsAcknowledged. Both lead to the same presenter call.
        override fun onReceive(context: Context, intent: Intent) { navigationPresenter?.showEmptyState() }
    }

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the intent has no extras, null is passed to showNotification.
            navigationPresenter?.showNotification(intent.extras?.toNotificationData())
        }
    }

    private val videoCallEndedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { navigationPresenter?.onRefreshDone() }
    }

    // MainView
    override fun hideProgress() { replaceFragment(JournalFragment()) }
    override fun showProgress() { replaceFragment(DevicesFragment()) }

    override fun showEmpty() { replaceFragment(LearningFragment()) }
    override fun showOffline() { replaceFragment(DorreZaFragment()) }
    override fun showRetry() { incomingCallDialog?.hide(); incomingCallDialog = null }

    override fun isBottomNavigationVisible(): Boolean = bottomNavigation?.visibility == View.VISIBLE

    /**
     * The bar and the quick-add button always fade together. osControls' dark override is switched
     * off with them, and showBottomNavigation switches it back on.
     */
    override fun hideBottomNavigation() {
        bottomNavigation?.hideWithFade()
        quickAddButton?.hideWithFade()
        osControls?.disableDarkOverride()
    }

    override fun showBottomNavigation() {
        bottomNavigation?.showWithFade()
        quickAddButton?.showWithFade()
        osControls?.enableDarkOverride()
    }

    override fun bindItems(pages: List<TourPage>, onClickListener: (Int) -> Unit) {
        // Each call builds a new TourDialog and keeps it in the field. setBadgeCount later turns
        // its pages and clearBadge dismisses it.
        pageSelectionDialog = TourDialog(this).also { it.showTour(pages, onClickListener) }
    }

    override fun clearBadge() { pageSelectionDialog?.dismiss(); pageSelectionDialog = null }
    override fun setBadgeCount(tab: Int) { pageSelectionDialog?.setPage(tab) }
    /**
     * The index is turned into a menu id first. Any index outside 0 to 3 selects the first tab.
     */
    override fun setSelectedTab(itemId: Int) { selectBottomTab(getTabMenuId(itemId)) }
    override fun resetState() { replaceFragment(ChallengesFragment()) }
    override fun showCount(message: String, count: Int?) { messageDisplay?.showMessage(message, count) }
    override fun showStatus(id: String, questionId: String, showProgress: Boolean) {
        // A new InterviewDialog opens only when none exists or the kept one is no longer showing.
        // A call made while one is visible is ignored, along with its ids.
        if (interviewDialog == null || !interviewDialog!!.isShowing) {
            interviewDialog = InterviewDialog(this, id, questionId, showProgress).also { it.show() }
        }
    }

    override fun finishScreen() { replaceFragment(TestResultsFragment()) }
    override fun disableInput() { replaceFragment(TodosFragment()) }
    override fun hideKeyboard() { replaceFragment(NotificationsFragment()) }
    override fun enableInput() { replaceFragment(ConversationsFragment()) }
    override fun showHome() { replaceFragment(NutritionLogFragment()) }
    override fun showConfirm(accessToken: String, channelId: String, animation: String?) {
        startActivity(VideoActivity2.createIntent(this, channelId, accessToken, animation))
    }

    override fun showDetails(accessToken: String, channelId: String, participantId: String, animation: String?) {
        // Any earlier incoming-call dialog is hidden before a new one replaces it in the field.
        // The activity passes itself to show and implements the dialog's Listener.
        incomingCallDialog?.hide()
        incomingCallDialog = IncomingCallDialog(this, di, accessToken, channelId, participantId, animation).also { it.show(this) }
    }

    override fun showSplash() { replaceFragment(AppointmentsFragment()) }
    override fun showLogin() { replaceFragment(SynoDorFragment()) }
    override fun showActions() { replaceFragment(ActionsFragment()) }
    override fun showWelcome() {
        // Sends an empty local broadcast. Only receivers registered for "NavigationChanged" react
        // to it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("NavigationChanged"))
    }

    /**
     * Both navigation methods delegate to the NavigationStore keyed by individualId. Before
     * onCreate creates the store, puts are dropped and getNavigation returns null.
     */
    override fun openNavItem(individualId: String, navigation: MobileNavigation) { navigationProvider?.putNavigation(individualId, navigation) }
    override fun getNavigation(individualId: String): MobileNavigation? = navigationProvider?.getNavigation(individualId)

    override fun openDrawer() { replaceFragment(MedicationsFragment()) }

    override fun setNavItems(items: List<NavigationItem>) {
        // tabItems is stored before any tab is selected, because the bar's listener reads it to
        // resolve a tap or a programmatic selection.
        tabItems = items
        for (idx in listOf(0, 1, 2, 3)) {
            val item = items.getOrNull(idx) ?: continue
            // tabs after the second one skip the menu item at index 2
            val container = idx + if (idx > 1) 1 else 0
            bottomNavigation?.menu?.getItem(container)?.let { mi ->
                mi.title = item.displayName
                mi.setIcon(item.icon)
            }
            setTabBadge(idx, item.badge)
        }
        // The first item is shown only when no page was chosen yet, for example on a fresh start.
        // Setting selectedItemId acts like a tap and can already call showPage through the
        // listener. If the first tab was already selected, nothing fires, so showPage is called
        // directly; its name guard makes a repeated call a no-op.
        if (currentItemName.isEmpty()) {
            val first = items.firstOrNull()
            if (first != null) {
                selectBottomTab(getTabMenuId(0))
                showPage(first.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Restored before setNavItems can run, so a saved page name suppresses the default
        // first-tab selection.
        currentItemName = savedInstanceState?.getString(ARG_ITEM_NAME) ?: ""
        // Injection must come before the next line, because NavigationStore reads
        // injectedPresenter and reading an unset lateinit field throws.
        di.injectMainActivity(this)
        navigationProvider = NavigationStore(this, injectedPresenter)
        messageDisplay = TransientMessageDialog(this)
        locationProvider = LocationUpdater(this)
        setupBottomNavigation()
        quickAddButton?.setOnClickListener {
            // The result comes back through onActivityResult, which hands it to the current tab
            // fragment before the base class sees it.
            startActivityForResult(Intent(this, AddActivity::class.java), 100)
            overridePendingTransitionWithVertical()
        }
        // Handles notification extras carried by the launching intent. Later intents go through
        // onNewIntent instead.
        handleNotificationIntent(intent)
        val bm = LocalBroadcastManager.getInstance(this)
        bm.registerReceiver(foregroundReceiver, IntentFilter("ForegroundEntered"))
        bm.registerReceiver(deviceConnectedReceiver, IntentFilter("BluetoothDeviceConnected"))
        bm.registerReceiver(videoCallEndedReceiver, IntentFilter("VideoCallEnded"))
        // Acknowledged notifications change the badges: the tabs refresh as on a foreground entry.
        bm.registerReceiver(foregroundReceiver, IntentFilter("NotificationsAcknowledged"))
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Only MoreItemView rows get the extra entries. Any other view keeps whatever the base
        // class added.
        val item = (v as? MoreItemView)?.item ?: return
        contextItem = item
        menu?.setHeaderTitle(localize(R.string.moreContextMenuTitle))
        // Each menu item id is the entry's index in this list, which is kept for
        // onContextItemSelected.
        contextOptions = navigationPresenter?.getNotifications(item.name) ?: emptyList()
        contextOptions.forEachIndexed { idx, ni ->
            val mi = menu?.add(0, idx, 0, ni.displayName)
            // An icon value of 0 means the option has no icon.
            if (ni.icon != 0) mi?.setIcon(ni.icon)
        }
    }

    override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        // The menu id is used as an index into contextOptions. An id outside the list, or a
        // selection after onContextMenuClosed has cleared the state, does nothing here. The base
        // result is returned in every case.
        contextItem?.let { more ->
            contextOptions.getOrNull(menuItem.itemId)?.let { ni ->
                navigationPresenter?.showToast(ni.name, contextItem?.name ?: "")
            }
        }
        return super.onContextItemSelected(menuItem)
    }

    /**
     * Clearing contextItem and its options on close keeps a stale item from being used by a later
     * selection.
     */
    override fun onContextMenuClosed(menu: Menu) { super.onContextMenuClosed(menu); contextItem = null; contextOptions = emptyList() }
    override fun onActivityResult(reqCode: Int, resCode: Int, returningResult: Intent?) {
        // The current tab fragment gets the result before super. This covers requests started by
        // the activity itself, such as the quick-add screen.
        currentFragment?.onActivityResult(reqCode, resCode, returningResult)
        super.onActivityResult(reqCode, resCode, returningResult)
    }
    /**
     * setIntent makes getIntent return the new intent, and then its notification extras are
     * handled exactly as in onCreate.
     */
    override fun onNewIntent(intent: Intent?) { super.onNewIntent(intent); setIntent(intent); handleNotificationIntent(intent) }
    /**
     * Only the page name is saved; the fragment is left to the fragment manager's own restore.
     */
    override fun onSaveInstanceState(outState: Bundle) { outState.putString(ARG_ITEM_NAME, currentItemName); super.onSaveInstanceState(outState) }
    /**
     * Registers two local receivers and one system receiver for adapter state changes. All three
     * are active only between onStart and onStop.
     */
    override fun onStart() { super.onStart(); val bm = LocalBroadcastManager.getInstance(this); bm.registerReceiver(notificationReceiver, IntentFilter("NotificationReceived")); bm.registerReceiver(bluetoothRecordReceiver, IntentFilter("BluetoothRecord")); registerReceiver(bluetoothStateReceiver, IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")) }
    /**
     * The presenter is attached first, so the steps that follow can reach it. The Bluetooth
     * handler is created lazily, and creation is retried on each resume until the presenter
     * reports itself visible. Location is requested only when fine-location permission is granted.
     * Finally, any pending navigator request is replayed now that the presenter is attached.
     */
    override fun onResume() { super.onResume(); navigationPresenter?.attach(this)
        if (bluetoothManager == null) initBluetoothManager()
        if (permissions.isGranted("android.permission.ACCESS_FINE_LOCATION")) requestLocation()
        bluetoothManager?.syncAutoConnections()
        getActiveNavigatorRequest()?.let { onNavigatorRequest(it) }
    }
    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        // The filter is applied only while the presenter is attached. Before that, only the base
        // handling runs, and onResume replays the request from getActiveNavigatorRequest.
        if (navigationPresenter?.isAttached() ?: false) {
            navigationPresenter?.setFilter(request)
        }
    }
    /**
     * Detaching here pairs with attach in onResume. Every Bluetooth connection is dropped on
     * pause, and syncAutoConnections restores them on resume.
     */
    override fun onPause() { super.onPause(); navigationPresenter?.detach(); bluetoothManager?.disconnectAll() }
    /**
     * Undoes exactly what onStart registered and also stops any running location updates.
     */
    override fun onStop() { super.onStop(); unregisterReceiver(bluetoothStateReceiver); val bm = LocalBroadcastManager.getInstance(this); bm.unregisterReceiver(bluetoothRecordReceiver); bm.unregisterReceiver(notificationReceiver); stopLocationUpdates() }
    /**
     * LocalBroadcastManager.unregisterReceiver removes every filter registered for a receiver. One
     * call therefore clears both of foregroundReceiver's actions.
     */
    override fun onDestroy() { val bm = LocalBroadcastManager.getInstance(this); bm.unregisterReceiver(foregroundReceiver); bm.unregisterReceiver(deviceConnectedReceiver); bm.unregisterReceiver(videoCallEndedReceiver); bluetoothManager?.stopScan2(); super.onDestroy() }
    /**
     * Back presses and clearNavigationRequest both call showNotification with null.
     */
    override fun onBackPressed() { super.onBackPressed(); navigationPresenter?.showNotification(null) }
    fun clearNavigationRequest() { navigationPresenter?.showNotification(null) }
    override fun onCallAccepted(accessToken: String, channelId: String, conversationStatus: String?) { navigationPresenter?.showDialog(accessToken, channelId, conversationStatus) }
    override fun onCallDeclined(participantId: String) { navigationPresenter?.showError(participantId) }

    /**
     * One-shot fix: the first location reaches the presenter as latitude and longitude strings,
     * and then updates stop.
     */
    private fun requestLocation() {
        locationProvider?.startUpdates { location ->
            navigationPresenter?.showMessage(location.latitude.toString(), location.longitude.toString())
            stopLocationUpdates()
        }
    }

    private fun setupBottomNavigation() {
        // Menu ids map to positions 0 to 3, and any unknown id falls through to 3. A position with
        // no entry in tabItems shows nothing. Returning true lets the bar mark the tapped item as
        // selected.
        bottomNavigation?.setOnNavigationItemSelectedListener { item ->
            val position = when (item.itemId) {
                R.id.bottomTabsMenuFirst -> 0
                R.id.bottomTabsMenuSecond -> 1
                R.id.bottomTabsMenuThird -> 2
                else -> 3
            }
            tabItems.getOrNull(position)?.let { showPage(it.name) }
            true
        }
        // Inflates the dynamic badge layout into each of the four tab views. setTabBadge later
        // finds the badge there by bottomTabDynamicBadge, so this must run before any badge is
        // set.
        bottomNavigation?.let { nav ->
            for (id in listOf(R.id.bottomTabsMenuFirst, R.id.bottomTabsMenuSecond, R.id.bottomTabsMenuThird, R.id.bottomTabsMenuFourth)) {
                (try { nav.findViewById<View>(id) as? BottomNavigationItemView } catch (e: ClassCastException) { null })?.let {
                    LayoutInflater.from(this).inflate(R.layout.bottom_tab_dynamic, it, true)
                }
            }
        }
        // The bar and the quick-add button therefore start out visible.
        showBottomNavigation()
    }

    private fun getTabMenuId(itemId: Int): Int = when (itemId) {
        0 -> R.id.bottomTabsMenuFirst
        1 -> R.id.bottomTabsMenuSecond
        2 -> R.id.bottomTabsMenuThird
        3 -> R.id.bottomTabsMenuFourth
        else -> R.id.bottomTabsMenuFirst
    }

    /**
     * An index outside 0 to 3 gives null, so setTabBadge skips it.
     */
    private fun getTabView(itemId: Int): BottomNavigationItemView? = when (itemId) {
        0 -> findFirstTabView
        1 -> findSecondTabView
        2 -> findThirdTabView
        3 -> findFourthTabView
        else -> null
    }

    /**
     * The id is assigned only when it differs from the current one, so selecting the already
     * active tab does not run the listener again.
     */
    private fun selectBottomTab(selectItemId: Int) { val nav = bottomNavigation ?: return; if (nav.selectedItemId != selectItemId) nav.selectedItemId = selectItemId }

    /**
     * Nothing happens when the tab view or its inflated badge view cannot be found.
     */
    private fun setTabBadge(tab: Int, str: String) { val tabView = getTabView(tab) ?: return; val nm = try { tabView.findViewById<View>(R.id.bottomTabDynamicBadge) as? BetterTextView } catch (e: ClassCastException) { null }; nm?.setTextOrHide(str) }

    private fun showPage(tab: String) {
        // Same-name requests return at once, so re-selecting the current tab keeps its fragment
        // and state.
        if (tab == currentItemName) return
        // Unknown page names fall back to MoreFragment.
        val fragment: ImagePickerFragment = when (tab) {
            Page.Actions.name -> ActionsFragment()
            Page.Appointments.name -> AppointmentsFragment()
            Page.SynoDor.name -> SynoDorFragment()
            Page.Challenges.name -> ChallengesFragment()
            Page.ConnectedDevices.name -> DevicesFragment()
            Page.DorreZa.name -> DorreZaFragment()
            Page.HelpCenter.name -> HelpCenterFragment()
            Page.Home.name -> HomeFragment()
            Page.Journal.name -> JournalFragment()
            Page.Learning.name -> LearningFragment()
            Page.MessageChannels.name -> ConversationsFragment()
            Page.Medications.name -> MedicationsFragment()
            Page.More.name -> MoreFragment()
            Page.MyAccount.name -> AboutMeFragment()
            Page.Notifications.name -> NotificationsFragment()
            Page.NutritionLog.name -> NutritionLogFragment()
            Page.Settings.name -> SettingsFragment()
            Page.Surveys.name -> SurveysFragment()
            Page.TestResults.name -> TestResultsFragment()
            Page.Todos.name -> TodosFragment()
            else -> MoreFragment()
        }
        // Of the page switches in this file, only showPage updates currentItemName and
        // currentFragment. The MainView methods that call replaceFragment leave both unchanged, so
        // onActivityResult keeps forwarding to the last tab fragment.
        fragment.markAsMainTab()
        currentItemName = tab
        currentFragment = fragment
        replaceRootFragment(fragment)
    }

    private fun initBluetoothManager() {
        // A handler is created only when the presenter reports itself visible and is a
        // BasePresenter. Otherwise bluetoothManager stays null and every Bluetooth call is
        // skipped.
        if (navigationPresenter?.isVisible() != true) return
        (navigationPresenter as? BasePresenter<*>)?.let { presenter ->
            bluetoothManager = BluetoothHandler(this, presenter, di.getDataManager())
        }
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Intents without extras, or whose extras do not convert to notification data, are
        // ignored.
        val data = intent?.takeIf { i -> i.extras != null }?.extras?.toNotificationData() ?: return
        when (data) {
            is NotificationDataActionReminder -> sendNavigationRequest(Navigator.NavigationTarget.Actions)
            is NotificationDataContent -> sendNavigationRequest(Navigator.NavigationTarget.Learning, data.articleId)
            is NotificationDataMedicationReminder -> {
                val meds = data.getParsedSchedulers()
                // A medication id is passed only when exactly one scheduler is parsed. A null list
                // or several schedulers open the medications page with no secondary id.
                val medId = if (meds?.size == 1) meds[0].id else null
                sendNavigationRequest(Navigator.NavigationTarget.Medications, secondaryId = medId)
            }
            is NotificationDataMessagingBase -> if (!data.channelId.isNullOrEmpty()) sendNavigationRequest(Navigator.NavigationTarget.MessagingChannel, data.channelId)
            is NotificationDataOrgAppointment -> sendNavigationRequest(Navigator.NavigationTarget.Appointments, data.appointmentId)
            is NotificationDataTodo -> sendNavigationRequest(Navigator.NavigationTarget.Todos, data.todoId)
            is NotificationDataVideoAppointment -> {}
            is NotificationDataCarePlan -> sendNavigationRequest(Navigator.NavigationTarget.SynoDor, data.carePlanId)
        }
    }

    /**
     * Called both from onStop and after the first fix in requestLocation.
     */
    private fun stopLocationUpdates() { locationProvider?.stopUpdates() }
}
