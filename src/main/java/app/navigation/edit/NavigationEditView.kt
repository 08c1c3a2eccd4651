/*
 * View contract: show the items and replacement choices, paint slot icons, and find or save an
 * individual's navigation.
 */
package app.navigation.edit

import navigation.NavigationItem
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface NavigationEditView: InternalNameProvider, ErrorHandler {
    fun setNavItems(items: List<NavigationItem>)
    fun setNavItemIcon(navItem: NavigationItem, slot: Int)
    fun saveNavigation(individualId: String, navigation: MobileNavigation)
    fun findNavigation(individualId: String): MobileNavigation?
    fun showReplaceDialog(itemSelected: NavigationItem, slot: Int, navItems: List<NavigationItem>)
}
