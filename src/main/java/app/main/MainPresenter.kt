package app.main

import app.badges.BadgeManager
import app.charts.ChartInfoManager
import app.data.DataManager
import app.more.bottomTabIcon
import app.prefs.PrefKey
import app.tour.TourPage
import com.centivo.participant.R
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.analytics.RedesignAccepted
import com.melmenex.myhealth.models.analytics.RedesignRejected
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.courier.NotificationData
import com.melmenex.myhealth.models.courier.NotificationDataInterview
import com.melmenex.myhealth.models.courier.NotificationDataVideo
import com.melmenex.myhealth.models.courier.getParsedQuestion
import com.melmenex.myhealth.models.integrator.exposomes.UpdateLocationRequest
import com.melmenex.myhealth.models.messaging.VideoParticipant
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.models.showboat.MobileNavigationRequest
import com.melmenex.myhealth.models.showboat.PinUnpinFeatureRequest
import com.melmenex.myhealth.models.showboat.PinnableFeatures
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatBadgeCount
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import navigation.NavigationItem
import navigation.Navigator.NavigationRequest
import navigation.Navigator.NavigationTarget

/**
 * Presenter of the main screen: the server-driven bottom tabs with their badges, the long-press
 * menu of the More items (pin to the home feed, put on the bottom bar), the new-look tour, and what
 * reaches the main screen from outside (navigation requests, pushes, calls, readings, location).
 *
 * MainView's method names do not say what they do; each call below notes what it opens.
 */
class MainPresenter(
    private val badgeManager: BadgeManager,
    private val chartInfoManager: ChartInfoManager,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MainView>(dataManager, i18n, dispatcher), NotificationsView {

    companion object {
        /** Context-menu option names; any other option name is a bottom tab to replace. */
        const val OPTION_PIN = "pin"
        const val OPTION_UNPIN = "unpin"

        /** Codes TourDialog reports: cancel (or any dismissal), close and next. */
        private const val TOUR_CANCEL = 0
        private const val TOUR_CLOSE = 1
        private const val TOUR_NEXT = 2
    }

    private val showboat = dataManager.sessionStore.showboatApi
    private val courier = dataManager.sessionStore.courierApi
    private val integrator = dataManager.sessionStore.integratorApi

    private var navigation = MobileNavigation()
    private var badgeCounts: Map<String, Int> = emptyMap()
    private var pinnedFeatures: List<String> = emptyList()
    /** A navigation request that came before the navigation; applied once the tabs are set. */
    private var pendingRequest: NavigationRequest? = null

    private var tourPages: List<TourPage> = emptyList()
    private var tourPage = 0
    private var tourActive = false

    override fun attach(view: MainView) {
        super.attach(view)
        // The cached navigation is shown at once; the fetch below replaces it when it differs.
        view.getNavigation(prefs.individualId)?.let {
            navigation = it
            showNavItems()
        }
        launch {
            fetchMobileNavigation()
            // Badges come after navigation so the More tab sums the newest secondary items.
            fetchBadges()
        }
        launch { fetchPreferences() }
        if (!prefs.isFlagSet(PrefKey.NEW_LOOK_TOUR_2020_SHOWN) && !tourActive) showTour(view)
    }

    // region Navigation and badges

    internal fun dispatchFetchMobileNavigation() {
        launch { fetchMobileNavigation() }
    }

    internal fun dispatchFetchPreferences() {
        launch { fetchPreferences() }
    }

    private suspend fun fetchMobileNavigation() {
        val individualId = prefs.individualId
        runCatching {
            showboat.getMobileNavigationAsync(individualId, localize(R.string.app_version_name)).await()
        }.onSuccess { response ->
            if (response.data != navigation) {
                navigation = response.data
                view?.openNavItem(individualId, navigation) // stores the navigation for this individual
                showNavItems()
                view?.showWelcome() // tells the More page that the navigation changed
            }
        }.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextNavigation))
        }
    }

    private suspend fun fetchBadges() {
        runCatching {
            badgeManager.getBadgesAsync(prefs.individualId).await()
        }.onSuccess {
            badgeCounts = it
            showNavItems()
        }.onFailure {
            recordEvent(ApiError(it))
        }
    }

    private suspend fun fetchPreferences() {
        val individualId = prefs.individualId
        runCatching {
            showboat.getPreferences(prefs.getString(PrefKey.USER_ID, "")).await()
        }.onSuccess { response ->
            pinnedFeatures = response.data.attributes.individualPreferences
                .find { it.id == individualId }?.pinnedFeatures ?: emptyList()
        }.onFailure {
            recordEvent(ApiError(it))
        }
    }

    /**
     * The More tab shows the total of the secondary items' badges; the others show their own.
     */
    private fun showNavItems() {
        val secondaryCount = navigation.secondarySections.flatMap { it.items }.sumOf { badgeCounts[it.name] ?: 0 }
        view?.setNavItems(navigation.primaryItems.map {
            val count = if (it.name == Page.More.name) secondaryCount else badgeCounts[it.name] ?: 0
            NavigationItem(formatBadgeCount(count), it.displayNameShort ?: it.displayName, bottomTabIcon(it.name), name = it.name)
        })
        pendingRequest?.takeIf { navigation.primaryItems.isNotEmpty() }?.let { pendingRequest = null; setFilter(it) }
    }

    override fun setFilter(request: NavigationRequest) {
        if (navigation.primaryItems.isEmpty()) { pendingRequest = request; return }
        val pageName = when (request.target) {
            NavigationTarget.Actions -> Page.Actions
            NavigationTarget.AddDevice, NavigationTarget.ConnectedDevices -> Page.ConnectedDevices
            NavigationTarget.Appointments -> Page.Appointments
            NavigationTarget.SynoDor -> Page.SynoDor
            NavigationTarget.Challenges -> Page.Challenges
            NavigationTarget.DorreZa -> Page.DorreZa
            NavigationTarget.Journal -> Page.Journal
            NavigationTarget.Learning -> Page.Learning
            NavigationTarget.Medications -> Page.Medications
            NavigationTarget.MessagingBroadcasts, NavigationTarget.MessagingChannel -> Page.MessageChannels
            NavigationTarget.Notifications -> Page.Notifications
            NavigationTarget.Nutrition -> Page.NutritionLog
            NavigationTarget.TestResults -> Page.TestResults
            NavigationTarget.Todos -> Page.Todos
        }.name
        // A target that is one of the tabs selects that tab; any other opens its screen.
        val tab = navigation.primaryItems.take(4).indexOfFirst { it.name == pageName }
        if (tab >= 0) {
            view?.setSelectedTab(tab)
            return
        }
        val view = view ?: return
        when (request.target) {
            NavigationTarget.Actions -> view.showActions()
            NavigationTarget.AddDevice, NavigationTarget.ConnectedDevices -> view.showProgress() // devices
            NavigationTarget.Appointments -> view.showSplash() // appointments
            NavigationTarget.SynoDor -> view.showLogin() // care plans
            NavigationTarget.Challenges -> view.resetState() // challenges
            NavigationTarget.DorreZa -> view.showOffline() // health data
            NavigationTarget.Journal -> view.hideProgress() // journal
            NavigationTarget.Learning -> view.showEmpty() // learning
            NavigationTarget.Medications -> view.openDrawer() // medications
            NavigationTarget.MessagingBroadcasts, NavigationTarget.MessagingChannel -> view.enableInput() // conversations
            NavigationTarget.Notifications -> view.hideKeyboard() // notifications
            NavigationTarget.Nutrition -> view.showHome() // nutrition log
            NavigationTarget.TestResults -> view.finishScreen() // test results
            NavigationTarget.Todos -> view.disableInput() // to-dos
        }
    }

    /** The app came to the foreground: navigation and badges may have changed meanwhile. */
    override fun showEmptyState() {
        launch {
            fetchMobileNavigation()
            fetchBadges()
        }
    }

    /** The video call ended: counts such as appointments may have changed. */
    override fun onRefreshDone() {
        launch { fetchBadges() }
    }

    // endregion

    // region Context menu of the More items

    /**
     * The options of a More item's long-press menu: pin it to or unpin it from the home feed when
     * it is a pinnable feature, and put it on the bottom bar in place of each editable tab.
     */
    override fun getNotifications(message: String): List<NavigationItem> {
        val options = mutableListOf<NavigationItem>()
        if (PinnableFeatures.getFeature(message).isNotEmpty()) {
            options += if (PinnableFeatures.getFeature(message) in pinnedFeatures) {
                NavigationItem(displayName = localize(R.string.moreContextMenuUnpin), icon = 0, name = OPTION_UNPIN)
            } else {
                NavigationItem(displayName = localize(R.string.moreContextMenuPin), icon = 0, name = OPTION_PIN)
            }
        }
        val item = navigation.secondarySections.flatMap { it.items }.find { it.name == message }
        if (item != null && !item.isFixed) {
            navigation.primaryItems.filter { !it.isFixed }.forEach {
                val tabName = it.displayNameShort ?: it.displayName
                options += NavigationItem(
                    displayName = localize(R.string.moreContextMenuReplaceTab, mapOf("tab" to tabName)),
                    icon = bottomTabIcon(it.name),
                    name = it.name
                )
            }
        }
        return options
    }

    /** Runs the chosen option of the long-press menu on the More item named target. */
    override fun showToast(message: String, target: String) {
        when (message) {
            OPTION_PIN -> launch { pinFeature(PinnableFeatures.getFeature(target)) }
            OPTION_UNPIN -> launch { unpinFeature(PinnableFeatures.getFeature(target)) }
            else -> launch { replaceTab(message, target) }
        }
    }

    private suspend fun pinFeature(feature: String) {
        runCatching {
            showboat.pinFeature(prefs.individualId, PinUnpinFeatureRequest(feature)).await()
        }.onSuccess {
            launch(block = PinFeatureContinuation(this))
        }.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextFeatureQuickAccessUpdate))
        }
    }

    private suspend fun unpinFeature(feature: String) {
        runCatching {
            showboat.unpinFeature(prefs.individualId, PinUnpinFeatureRequest(feature)).await()
        }.onSuccess {
            launch(block = UnpinFeatureContinuation(this))
        }.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextFeatureQuickAccessUpdate))
        }
    }

    /** Puts the item named itemName on the bottom bar in the place of the tab named tabName. */
    private suspend fun replaceTab(tabName: String, itemName: String) {
        val items = navigation.primaryItems.filter { !it.isFixed }.map { if (it.name == tabName) itemName else it.name }
        val request = MobileNavigationRequest(prefs.individualId, items)
        runCatching {
            showboat.setMobileNavigationItems(prefs.getString(PrefKey.USER_ID, ""), request).await()
        }.onSuccess {
            launch(block = SetMobileNavContinuation(this))
        }.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextNavigationUpdate))
        }
    }

    // endregion

    // region Pushes, calls, readings and location

    /**
     * A push that reached the running app, or null when there is none (as on back press): an
     * incoming call opens the call prompt, an interview opens the interview dialog, and the
     * badges are fetched again in every case.
     */
    override fun showNotification(notification: NotificationData?) {
        when (notification) {
            is NotificationDataVideo -> view?.showDetails(notification.accessToken, notification.channelId, notification.participantId, null)
            is NotificationDataInterview -> notification.interviewId?.let {
                view?.showStatus(it, notification.getParsedQuestion()?.id ?: "", notification.blocking) // interview dialog
            }
            else -> {}
        }
        launch { fetchBadges() }
    }

    /** The incoming call was accepted: the prompt closes and the call screen opens. */
    override fun showDialog(message: String, title: String, target: String?) {
        view?.showRetry() // hides the call prompt
        view?.showConfirm(message, title, target) // opens the call screen
    }

    /** The incoming call was declined: the prompt closes and this participant leaves the call. */
    override fun showError(message: String) {
        view?.showRetry()
        launch {
            val participant = VideoParticipant(disconnected = true)
            runCatching {
                courier.updateVideoParticipant(message, PatchRequest(Record(attributes = participant, id = message, type = "video-participants"))).await()
            }.onFailure { recordEvent(ApiError(it)) }
        }
    }

    /**
     * A Bluetooth device sent readings of the given series: chart details are fetched afresh and
     * a message names the device and the charts.
     */
    override fun updateTopics(message: String, messages: List<String>) {
        val types = messages.filter { it.isNotEmpty() }
        chartInfoManager.clear()
        launch {
            val charts = runCatching { chartInfoManager.getInfoMapAsync(prefs.individualId).await() }.getOrNull()
            val names = types.map { charts?.get(it)?.title ?: it }
            val text = localize(R.string.bluetoothReadingsReceived, mapOf("device" to message, "charts" to names.joinToString(", ")))
            view?.showCount(text, types.size.takeIf { it > 0 })
        }
    }

    /** A location fix, sent for the individual's exposome data. */
    override fun showMessage(message: String, target: String) {
        launch {
            runCatching {
                integrator.updateExposomeLocation(prefs.individualId, UpdateLocationRequest(message, target)).await()
            }.onFailure { recordEvent(ApiError(it)) }
        }
    }

    /** Whether the main view is attached, i.e. on screen. */
    override fun isVisible(): Boolean = view != null

    // endregion

    // region New-look tour

    private fun showTour(view: MainView) {
        tourPages = listOf(
            TourPage(
                cancelLabel = localize(R.string.tourNewLookCancelButton),
                imageRes = R.drawable.tour_new_look,
                message = localize(R.string.tourNewLookMessage),
                nextLabel = localize(R.string.tourNewLookNextButton),
                title = localize(R.string.tourNewLookTitle)
            ),
            TourPage(
                closeLabel = localize(R.string.tourCloseButton),
                imageRes = R.drawable.tour_navigation,
                message = localize(R.string.tourNavigationMessage),
                nextLabel = localize(R.string.tourNextButton),
                title = localize(R.string.tourNavigationTitle)
            ),
            TourPage(
                imageRes = R.drawable.tour_more,
                message = localize(R.string.tourMoreMessage),
                nextLabel = localize(R.string.tourDoneButton),
                title = localize(R.string.tourMoreTitle)
            )
        )
        tourPage = 0
        tourActive = true
        recordEvent(PageEnter(Page.NewLookTour2020))
        view.bindItems(tourPages) { onTourAction(it) } // opens the tour
    }

    private fun onTourAction(code: Int) {
        // Dismissing the dialog reports cancel too; once the tour has ended that is ignored.
        if (!tourActive) return
        when (code) {
            TOUR_NEXT -> {
                if (tourPage == 0) recordEvent(RedesignAccepted())
                if (tourPage < tourPages.lastIndex) {
                    tourPage++
                    view?.setBadgeCount(tourPage) // moves the tour to that page
                } else {
                    endTour()
                }
            }
            TOUR_CANCEL -> {
                if (tourPage == 0) recordEvent(RedesignRejected())
                endTour()
            }
            TOUR_CLOSE -> endTour()
        }
    }

    private fun endTour() {
        tourActive = false
        prefs.setFlag(PrefKey.NEW_LOOK_TOUR_2020_SHOWN, true)
        view?.clearBadge() // closes the tour
    }

    // endregion
}
