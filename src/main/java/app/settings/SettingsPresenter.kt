/*
 * The contract the settings adapters call: each method takes a section and a row position and
 * returns that row's count, view type, binding or click handling.
 */
package app.settings

import app.settings2.SettingsItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.base.Presenter

interface SettingsPresenter : Presenter<SettingsView> {
    fun getItemCount(section: SettingsSection): Int
    fun getItemViewType(section: SettingsSection, position: Int): Int
    fun onItemClicked(section: SettingsSection, position: Int)
    fun bindItem(section: SettingsSection, position: Int, binder: ItemBinder<SettingsItem>)
}
