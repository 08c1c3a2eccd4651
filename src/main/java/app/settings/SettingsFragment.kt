/*
 * Shows the settings screen as two lists, Quick Access and App Preferences, driven by a presenter
 * that the host activity's dependency injector supplies in onCreate. onViewCreated gives each
 * SectionView an Adapter bound to one SettingsSection, and that adapter hands counts, view types,
 * row binding and clicks to the presenter. The presenter is attached in onResume and detached in
 * onPause, and it answers a click by calling showPage. showPage turns the Page into a fragment and
 * swaps it in through the host activity.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.homefeed2.HomeFeedEditFragment
import app.navigation.edit.NavigationEditFragment
import app.settings2.SettingsItemView
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import preferences.PreferencesFragment

class SettingsFragment : ImagePickerFragment(), SettingsView {

    lateinit var injectedPresenter: SettingsPresenterImpl

    /**
     * Returns null before the view exists, or when the view with this id is not a SectionView; the
     * ClassCastException is caught so the section is just skipped.
     */
    private val appPreferencesView: SectionView?
        get() = try {
            view?.findViewById(R.id.settingsFragmentAppPermissions)
        } catch (castException: ClassCastException) {
            null
        }

    // Null until the presenter has been injected.
    private val presenterOrNull: SettingsPresenter?
        get() = if (this::injectedPresenter.isInitialized) {
            injectedPresenter
        } else {
            null
        }

    private val quickAccessView: SectionView?
        get() = try {
            view?.findViewById(R.id.settingsFragmentQuickAccess)
        } catch (castException: ClassCastException) {
            null
        }

    /**
     * Attaches only if injection in onCreate has already run; onPause detaches under the same check.
     */
    override fun onResume() {
        super.onResume()
        presenterOrNull?.attach(this)
    }

    /**
     * The five permission pages share one PreferencesFragment built for that page, while the two
     * edit pages get their own fragments. Any other Page, or a missing host activity, leaves the
     * screen unchanged.
     */
    override fun showPage(page: Page) {
        when (page) {
            Page.BluetoothPermission,
            Page.CameraPermission,
            Page.LocationPermission,
            Page.NotificationPermissions,
            Page.PhotoPermissions -> PreferencesFragment.newInstance(page)
            Page.HomeFeedEdit -> HomeFeedEditFragment()
            Page.MainNavigationEdit -> NavigationEditFragment()
            else -> null
        }?.let { fragment -> hostActivity?.replaceFragment(fragment) }
    }

    /**
     * Adapters are only set when injection already ran in onCreate; otherwise both sections stay
     * without a list, though the header is still bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity -> headerView?.bind(activity, localize(R.string.settings)) }
        presenterOrNull?.let { presenter ->
            quickAccessView?.apply {
                title = localize(R.string.quickAccess)
                setListAdapter(Adapter(presenter, SettingsSection.QuickAccess))
            }
            appPreferencesView?.apply {
                title = localize(R.string.appPreferences)
                setListAdapter(Adapter(presenter, SettingsSection.AppPreferences))
            }
        }
    }

    override val headerView: HeaderView? get() {
        return try {
            view?.findViewById(R.id.settingsFragmentHeader)
        } catch (exception: ClassCastException) {
            null
        }
    }

    /**
     * If the host activity or its injector is null, injectedPresenter is never set and every
     * presenter call in this fragment is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.di?.injectSettingsFragment(this)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }

    /**
     * Holds no rows of its own; every count, type and bind is read from the presenter for its
     * section, so both adapters share one presenter.
     */
    class Adapter(
        private val presenter: SettingsPresenter,
        private val section: SettingsSection
    ) : RecyclerView.Adapter<ItemHolder>() {
        override fun getItemCount(): Int {
            return presenter.getItemCount(section)
        }

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(section, position)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            presenter.bindItem(section, position, holder.rowView)
            // Reads adapterPosition when the click happens rather than capturing the bound
            // position, so a holder rebound at another row reports its current place; a
            // NO_POSITION value of -1 is dropped by the presenter's getOrNull lookup.
            holder.rowView.setOnClickListener { presenter.onItemClicked(section, holder.adapterPosition) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // The view type from the presenter is passed straight to the row view.
            return ItemHolder(SettingsItemView(parent, viewType))
        }
    }

    /**
     * rowView doubles as the ItemBinder that the presenter fills in bindItem.
     */
    class ItemHolder(val rowView: SettingsItemView) : RecyclerView.ViewHolder(rowView)
}
