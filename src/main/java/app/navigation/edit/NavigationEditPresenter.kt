/*
 * Presenter contract that takes the editor's slot taps and chosen items.
 */
package app.navigation.edit

import navigation.NavigationItem
import com.melmenex.myhealth.ui.base.Presenter

interface NavigationEditPresenter: Presenter<NavigationEditView> {
    fun onNavItemSelected(item: NavigationItem, slot: Int)
    fun onNavSlotClicked(slot: Int)
}
