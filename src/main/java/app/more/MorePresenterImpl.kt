/*
 * Drives a "More" screen. On attach it sets a logo and a version line, then launches coroutines to
 * load the navigation list (from the view's cache or the network), badge counts and a disclaimer.
 * Navigation and badge counts live in two fields. Whenever either arrives, showSections merges
 * both into sections of items, so the fetches can finish in any order. Section taps are routed by
 * name to view methods, and sign-out deregisters the stored device id before logging out; failed
 * calls are recorded as ApiError events.
 */
package app.more

import app.badges.BadgeManager
import app.data.DataManager
import app.prefs.PrefKey
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.identity.LogoutRequest
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatBadgeCount
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.moresection.MoreSection
import ui.moreitem.MoreItem

class MorePresenterImpl(
    private val badgeManager: BadgeManager,
    private val buildInfo: BuildInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<MoreView>(dataManager, i18n, dispatcher, Page.More),MorePresenter {

    private val navigationRepository = dataManager.sessionStore.courierApi
    private val identityRepository = dataManager.sessionStore.identity
    private val healthRepository = dataManager.sessionStore.showboatApi

    /**
     * Stays null until the first badge fetch succeeds, so every item shows an empty badge string
     * until then.
     */
    private var badgeCounts: Map<String, Int>? = null
    /**
     * Starts empty, so showSections renders no sections until navigation is loaded.
     */
    private var navigation = MobileNavigation(emptyList(), emptyList())

    private fun showSections() {
        // The item index keeps counting across all sections
        var index = -1
        // Items whose icon(name) is 0 are filtered out before the index advances, so tabColor only
        // sees indices of shown items; with 2 and 3 shown items in two sections the indices run
        // 0–1, then 2–4.
        view?.setSections(navigation.secondarySections.map { section ->
            val items = section.items.filter { item ->
                icon(item.name) != 0
            }
            MoreSection(section.displayName.orEmpty(), items.map { item ->
                index++
                MoreItem(
                    badgeCounts?.get(item.name)?.let { formatBadgeCount(it) }.orEmpty(),
                    item.displayName,
                    icon(item.name),
                    tabColor(index),
                    item.isFixed,
                    item.name
                )
            })
        })
    }

    /**
     * Names that match no case are silently ignored. Only the sign-out case runs in a coroutine,
     * because signOut suspends on network calls.
     */
    override fun onSectionSelected(name: String) {
        when (name) {
            Page.Actions.name -> view?.showActions()
            Page.Appointments.name -> view?.showAppointments()
            Page.SynoDor.name -> view?.showSynoDor()
            Page.Challenges.name -> view?.showChallenges()
            Page.ConnectedDevices.name -> view?.showConnectedDevices()
            Page.DorreZa.name -> view?.showDorreZa()
            Page.HelpCenter.name -> view?.showHelpCenter()
            Page.Journal.name -> view?.showJournal()
            Page.Learning.name -> view?.showLearning()
            Page.Medications.name -> view?.showMedications()
            Page.MessageChannels.name -> view?.showMessageChannels()
            Page.MyAccount.name -> view?.showMyAccount()
            Page.Notifications.name -> view?.showNotifications()
            Page.NutritionLog.name -> view?.showNutrition()
            Page.Settings.name -> view?.showSettings()
            Page.SignOut.name -> launch {
                signOut()
            }
            Page.Surveys.name -> view?.showSurveys()
            Page.TestResults.name -> view?.showTestResults()
            Page.Todos.name -> view?.showTodos()
        }
    }

    /**
     * If the stored id is null or empty, no request is made and the key is left as is. Otherwise
     * the key is cleared whether the deletion succeeds or fails, and a failure is also recorded.
     */
    private suspend fun deregisterDevice() {
        with(prefs) {
            getStringOrNull(PrefKey.USER_DEVICE_ID)?.run {
                if (isNotEmpty())
                    runCatching {
                        navigationRepository.deleteUserDevice(this).await()
                    }.apply {
                        if (isSuccess) {
                            clearKey(PrefKey.USER_DEVICE_ID)
                        }
                        exceptionOrNull()?.run {
                            clearKey(PrefKey.USER_DEVICE_ID)
                            recordEvent(ApiError(this))
                        }
                    }
            }
        }
    }

    /**
     * Success replaces the whole map and redraws the sections with the current navigation. On
     * failure the previous counts and sections stay as they are.
     */
    private suspend fun fetchBadges() {
        runCatching {
            badgeManager.getBadgesAsync(prefs.individualId).await()
        }.apply {
            if (isSuccess) {
                badgeCounts = getOrNull()
                showSections()
            }
            exceptionOrNull()?.run {
                recordEvent(ApiError(this))
            }
        }
    }

    /**
     * Asks for disclaimers for the current page name, or an empty name if page is null. The first
     * entry's text is shown, or null when the list is empty or the call fails.
     */
    private suspend fun fetchDisclaimer() {
        runCatching {
            healthRepository.getDisclaimersAsync(prefs.individualId, page?.name.orEmpty()).await()
        }.apply {
            if (isSuccess) {
                view?.setDisclaimer(getOrNull()!!.data.firstOrNull()?.attributes?.text)
            }
            exceptionOrNull()?.run {
                recordEvent(ApiError(this))
                view?.setDisclaimer(null)
            }
        }
    }

    /**
     * The app's version name is sent with the request. On failure the previous navigation is kept
     * and a generic navigation error is shown.
     */
    private suspend fun fetchNavigation() {
        runCatching {
            healthRepository.getMobileNavigationAsync(prefs.individualId, localize(R.string.app_version_name)).await()
        }.apply {
            if (isSuccess) {
                navigation = getOrNull()!!.data
                showSections()
            }
            exceptionOrNull()?.run {
                recordEvent(ApiError(this))
                view?.showGenericError(localize(R.string.genericErrorContextNavigation))
            }
        }
    }

    override fun onNotificationReceived() {
        launch {
            fetchBadges()
        }
    }

    override fun onNavigationChanged() {
        launch {
            fetchNavigation()
        }
    }

    /**
     * When the user record, its attributes or the logo URL is null or empty, the bundled
     * horizontal logo is used instead.
     */
    private fun showLogo(view: MoreView) {
        val url = prefs.getUserRecord()?.attributes?.organizationLogoUrl
        if (url.isNullOrEmpty()) {
            view.setLogoResource(R.drawable.ic_app_logo_horizontal_dark)
        } else {
            view.setLogoUrl(url)
        }
    }

    /**
     * With version name 2.1 and code 45 this gives "<app_name> 2.1 (45)" for the flavor flag and
     * "<poweredByMelmenex> 2.1 (45)" otherwise.
     */
    private fun showVersion(view: MoreView) {
        val name = localize(R.string.app_version_name)
        val code = buildInfo.appVersionCode
        if (buildInfo.isMelmenexFlavor) {
            view.setVersion("${localize(R.string.app_name)} $name ($code)")
        } else {
            view.setVersion("${localize(R.string.poweredByMelmenex)} $name ($code)")
        }
    }

    /**
     * Logo and version are set at once. The three launched fetches run independently, so badges
     * may land before navigation and are merged in when it does.
     */
    override fun attach(view: MoreView) {
        super.attach(view)
        showLogo(view)
        showVersion(view)

        // The navigation cached by the view is preferred. The network is hit only when there is
        // none, or when onNavigationChanged asks for it.
        val localNavigation = view.getNavigation(prefs.individualId)
        if(localNavigation == null){
            launch {fetchNavigation()}
        }else{
            navigation = localNavigation
            showSections()
        }
        launch {
            fetchBadges()
        }
        launch {
            fetchDisclaimer()
        }
    }

    /**
     * Deregistration finishes before logout starts, whatever its outcome. The session is cleared
     * and the landing screen shown only if logout succeeds; otherwise the user stays signed in and
     * sees an error.
     */
    private suspend fun signOut() {
        deregisterDevice()
        runCatching {
            identityRepository.logout(LogoutRequest()).await()
        }.apply {
            if (isSuccess) {
                prefs.clearSession()
                view?.returnToLanding()
            }
            exceptionOrNull()?.run {
                view?.showGenericError(localize(R.string.genericErrorContextSignOut))
                recordEvent(ApiError(this))
            }
        }
    }
}
