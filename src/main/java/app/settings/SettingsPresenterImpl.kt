/*
 * Builds two fixed lists of SettingsItem when constructed and serves both settings sections from
 * them. Each call picks a list through getItemsFor, and then counts it, binds a row from it, or
 * sends the row's page to the view on click. Positions outside the list are ignored.
 */
package app.settings

import app.data.DataManager
import app.more.tabIcon
import app.more.tabName
import app.more.tabColor
import app.settings2.SettingsItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher

class SettingsPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SettingsView>(dataManager, i18n, dispatcher), SettingsPresenter {

    /**
     * tabColor takes the index within this list, so the first row of each section gets color index
     * 0. Names come from i18n once, at construction.
     */
    private val quickAccessItems = arrayOf(Page.HomeFeedEdit, Page.MainNavigationEdit)
        .mapIndexed { index, page ->
            SettingsItem(tabIcon(page), tabColor(index), page, tabName(page, i18n))
        }

    private val appPreferenceItems = arrayOf(
        Page.BluetoothPermission,
        Page.CameraPermission,
        Page.LocationPermission,
        Page.NotificationPermissions,
        Page.PhotoPermissions
    ).mapIndexed { index, page ->
        SettingsItem(tabIcon(page), tabColor(index), page, tabName(page, i18n))
    }

    override fun getItemCount(section: SettingsSection): Int {
        return getItemsFor(section).size
    }

    fun getItemsFor(section: SettingsSection): List<SettingsItem> {
        // The when has no else, so adding a SettingsSection value will not compile until it has a
        // list here.
        return when (section) {
            SettingsSection.QuickAccess -> quickAccessItems
            SettingsSection.AppPreferences -> appPreferenceItems
        }
    }

    // All rows share a single view type.
    override fun getItemViewType(section: SettingsSection, position: Int): Int {
        return 1
    }

    override fun onItemClicked(section: SettingsSection, position: Int) {
        // getOrNull turns a stale or -1 position into no action, and view? skips the call when no
        // view is set.
        getItemsFor(section).getOrNull(position)?.let { item -> view?.showPage(item.page) }
    }

    override fun bindItem(section: SettingsSection, position: Int, binder: ItemBinder<SettingsItem>) {
        getItemsFor(section).getOrNull(position)?.let { item -> binder.setItem(item) }
    }
}
