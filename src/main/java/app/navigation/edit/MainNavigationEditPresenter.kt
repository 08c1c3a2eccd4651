/*
 * Backs an edit screen where the user picks which navigation items fill the first two bottom-bar
 * slots. On attach it shows slots from the navigation cached by the view, then fetches navigation
 * from the backend and badge counts. navItems holds the primary non-fixed items whose positions
 * are the slots, while badgeCounts feeds the fuller list passed to setNavItems. Picking a
 * replacement updates the slot at once, sends the new order to the backend and refetches on
 * success. On any failure the slots are rebuilt from the cached navigation.
 */
package app.navigation.edit

import app.badges.BadgeManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.models.showboat.MobileNavigationRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatBadgeCount
import com.centivo.participant.R
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.more.bottomTabIcon
import navigation.NavigationItem
import app.prefs.PrefKey

class MainNavigationEditPresenter(
  private val badgeManager: BadgeManager,
  dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) :
  BasePresenter<NavigationEditView>(
    dataManager,
    i18n,
    dispatcher
  ),
  NavigationEditPresenter {
  private val repository = dataManager.sessionStore.showboatApi
  /**
   * Primary non-fixed items in backend order; an index here is a slot position for
   * onNavSlotClicked and onNavItemSelected.
   */
  private var navItems = emptyList<NavigationItem>()
  /**
   * Badge counts keyed by item name; empty until fetchBadges succeeds, so every count reads as 0
   * before that.
   */
  private var badgeCounts = emptyMap<String, Int>()

  /**
   * Sorts replacement candidates alphabetically by displayName for the replace dialog.
   */
  private class NavItemComparator : Comparator<NavigationItem> {
    override fun compare(a: NavigationItem, b: NavigationItem): Int {
      return compareValues(a.displayName, b.displayName)
    }
  }

  /**
   * @param showSecondary If true the items of all secondary sections are included.
   * @param hideFixed If true fixed items are not included.
   */
  private fun buildNavItems(
    showSecondary: Boolean = false,
    hideFixed: Boolean = false
  ): List<NavigationItem> {
    val mobileNavigation: MobileNavigation = loadNavigation() ?: return emptyList()
    // The More tab shows the sum of all secondary items' badges; for example, secondary items with
    // counts 2 and 3 give More a count of 5.
    val secondaryBadgeCount = mobileNavigation.secondarySections.flatMap { it.items }
      .sumOf { badgeCounts[it.name] ?: 0 }
    val primary = mobileNavigation.primaryItems.filter { !(hideFixed && it.isFixed) }
      .map {
        val showAll = it.name == Page.More.name
        val count = when {
          showAll -> secondaryBadgeCount
          else -> badgeCounts[it.name] ?: 0
        }
        NavigationItem(
          formatBadgeCount(count),
          it.displayNameShort ?: it.displayName,
          bottomTabIcon(it.name),
          name = it.name
        )
      }

    if (!showSecondary) return primary

    val secondary = mobileNavigation.secondarySections.flatMap { section ->
      section.items
        .filter { !(hideFixed && it.isFixed) }
        .map {
          NavigationItem(
            formatBadgeCount(badgeCounts[it.name] ?: 0),
            it.displayNameShort ?: it.displayName,
            bottomTabIcon(it.name),
            name = it.name
          )
        }
    }
    return primary + secondary
  }

  /**
   * Reads the navigation cached by the view for this individual; with no view attached this is
   * null, so both builders return an empty list.
   */
  private fun loadNavigation(): MobileNavigation? {
    return view?.findNavigation(prefs.individualId)
  }

  private fun buildPrimaryNavItems(mobileNavigation: MobileNavigation?): List<NavigationItem> {
    return mobileNavigation?.primaryItems?.filter { !it.isFixed }?.map {
      NavigationItem(
        displayName = it.displayName,
        icon = bottomTabIcon(it.name),
        name = it.name
      )
    } ?: emptyList()
  }

  private fun refreshNavItemViews() {
    // Only the first two entries are drawn as slots; further items are ignored and missing ones
    // are skipped.
    navItems.getOrNull(0)?.let { view?.setNavItemIcon(it, 0) }
    navItems.getOrNull(1)?.let { view?.setNavItemIcon(it, 1) }
  }

  private suspend fun fetchBadges() {
    runCatching {
      badgeManager.getBadgesAsync(prefs.individualId).await()
    }.onSuccess {
      badgeCounts = it
      // Rebuilds the list so the new counts reach the view.
      view?.setNavItems(buildNavItems())
    }.onFailure {
      recordEvent(ApiError(it))
    }
  }

  private suspend fun fetchMobileNavigation() {
    val individualId = prefs.individualId
    val version = localize(R.string.app_version_name)
    runCatching {
      repository.getMobileNavigationAsync(individualId, version).await()
    }.onSuccess { response ->
      if (loadNavigation() != response.data) {
        // Show navigation for the first time or after an update to the backend.
        val navigation = response.data
        navItems = buildPrimaryNavItems(navigation)
        // Must run before buildNavItems below, which reads navigation back through loadNavigation
        // and would otherwise still see the old cached copy.
        view?.saveNavigation(individualId, navigation)
        refreshNavItemViews()
        view?.setNavItems(buildNavItems())
      }
    }.onFailure {
      // Show navigation from cache.
      navItems = buildPrimaryNavItems(loadNavigation())
      refreshNavItemViews()
      view?.showGenericError(localize(R.string.genericErrorContextNavigation))
      recordEvent(ApiError(it))
    }
  }

  private suspend fun setMobileNavItems(items: List<String>) {
    val request = MobileNavigationRequest(prefs.individualId, items)
    runCatching {
      repository.setMobileNavigationItems(
        prefs.getString(PrefKey.USER_ID, ""),
        request
      ).await()
    }.onSuccess {
      // Refetches so the slots reflect what the server stored; it runs as a separate coroutine.
      launch { fetchMobileNavigation() }
    }.onFailure {
      // Reset navigation from cache.
      navItems = buildPrimaryNavItems(loadNavigation())
      refreshNavItemViews()
      view?.showGenericError(localize(R.string.genericErrorContextNavigationUpdate))
      recordEvent(ApiError(it))
    }
  }

  override fun onNavSlotClicked(index: Int) {
    navItems.getOrNull(index)?.let {
      // Candidates include secondary items and exclude fixed ones, so a fixed item can never be
      // offered as a replacement.
      val navItems = buildNavItems(true, true).sortedWith(NavItemComparator())
      view?.showReplaceDialog(it, index, navItems)
    }
  }

  override fun onNavItemSelected(navItem: NavigationItem, index: Int) {
    // The index must lie within navItems, or set throws IndexOutOfBoundsException; slot clicks
    // only pass indexes that getOrNull has already found.
    this.navItems = this.navItems.toMutableList().apply { set(index, navItem) }
    refreshNavItemViews()
    launch {
      // Sends the full ordered list of names, not only the changed slot.
      setMobileNavItems(this@MainNavigationEditPresenter.navItems.map { it.name })
    }
  }

  override fun attach(view: NavigationEditView) {
    super.attach(view)
    navItems = buildPrimaryNavItems(loadNavigation())
    refreshNavItemViews()
    // Navigation is fetched before badges, so the badge rebuild reads the freshly saved
    // navigation.
    launch {
      fetchMobileNavigation()
      fetchBadges()
    }
  }
}
