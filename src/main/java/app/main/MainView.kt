/*
 * Declares the operations the main screen exposes: navigation items and the selected tab, badge
 * counts, progress, offline, empty and retry states, input toggling, keyboard, drawer and dialogs.
 * It also declares a lookup of navigation by id, and inherits name-providing and error-handling
 * members from its two supertypes.
 */
package app.main

import app.tour.TourPage
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import navigation.NavigationItem

interface MainView : InternalNameProvider, ErrorHandler {
    fun setNavItems(navItems: List<NavigationItem>)

    fun setSelectedTab(tabId: Int)

    fun showLogin()

    fun showEmpty()

    fun setBadgeCount(badgeCount: Int)

    fun hideProgress()

    fun openDrawer()

    fun showOffline()

    fun showProgress()

    fun showCount(id: String, count: Int?)

    fun showSplash()

    fun finishScreen()

    fun clearBadge()

    fun showActions()

    fun disableInput()

    fun showStatus(id: String, url: String, action: Boolean)

    fun showDetails(startPhone: String, id: String, url: String, action: String?)

    fun enableInput()

    fun showHome()

    fun hideKeyboard()

    fun showWelcome()

    fun showRetry()

    fun resetState()

    /**
     * The result is nullable, so callers must handle an id that has no matching navigation.
     */
    fun getNavigation(id: String): MobileNavigation?

    fun showConfirm(id: String, action: String, url: String?)

    fun openNavItem(id: String, action: MobileNavigation)

    fun bindItems(
        items: List<TourPage>,
        data: (Int) -> Unit
    )
}
