/*
 * Lets the user pick which navigation items fill two slots, shown as two icons. onCreate injects
 * the presenter through the host activity's component, and onResume and onPause attach and detach
 * it. Taps on the icons send slot 0 or 1 to the presenter. The replace dialog sends the chosen
 * item and that slot back through onNavItemSelected. setNavItems, findNavigation and
 * saveNavigation forward to the host only when it is a MainActivity, and do nothing or return null
 * otherwise.
 */
package app.navigation.edit

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.di.AppComponent
import navigation.NavigationItem
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.centivo.participant.R

class NavigationEditFragment: ImagePickerFragment(), NavigationEditView {
    /**
     * Slot 0 here is the slot that setNavItemIcon paints on the first icon.
     */
    private fun onNav1IconClicked(
        fragment: NavigationEditFragment,
        clickedView: View?
    ) {
        // Null until onCreate has run injection; a tap before then does nothing.
        val presenter: NavigationEditPresenter? = fragment.getPresenterOrNull()
        presenter?.onNavSlotClicked(0)
    }

    //region Members
    lateinit var injectedPresenter: MainNavigationEditPresenter
    //endregion
    // region getPresenterOrNull
    // Null until the presenter has been injected.
    private fun getPresenterOrNull(): NavigationEditPresenter? {
        // Reading an unset lateinit would throw, and injection is skipped in onCreate when there
        // is no host or component. The check turns that case into null.
        return if (::injectedPresenter.isInitialized) {
            injectedPresenter
        } else {
            null
        }
    }
    // endregion

    private fun onNav2IconClicked(
        fragment: NavigationEditFragment,
        clickedView: View?
    ) {
        // Slot 1 pairs with the second icon in setNavItemIcon.
        val presenter: NavigationEditPresenter? = fragment.getPresenterOrNull()
        presenter?.onNavSlotClicked(1)
    }

    /**
     * which is the tapped row, and it indexes the same list that fed the dialog's adapter. For
     * example, with two items, which = 1 selects navItems[1], while which = 5 selects nothing but
     * still dismisses the dialog.
     */
    private fun onDialogItemClicked(
        fragment: NavigationEditFragment,
        navItems: List<NavigationItem>,
        slot: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        val root: View? = fragment.view
        // When the fragment has no view, nothing is selected and the dialog is left open.
        if (root != null) {
            if (navItems.getOrNull(which) != null) {
                val item: NavigationItem = navItems.get(which)
                val presenter: NavigationEditPresenter? = fragment.getPresenterOrNull()
                if (presenter != null) {
                    presenter.onNavItemSelected(item, slot)
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Cancel only closes the dialog and tells the presenter nothing.
     */
    private fun onDialogCancelClicked(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }

    /**
     * Attaches only when injection has already happened; onPause detaches the same way.
     */
    override fun onResume() {
        super.onResume()
        val presenter: NavigationEditPresenter? = getPresenterOrNull()
        if (presenter != null) {
            presenter.attach(this)
        }
    }

    /**
     * Returns null when the fragment is detached or its host is not a MainActivity.
     */
    override fun findNavigation(individualId: String): MobileNavigation? {
        var navigation: MobileNavigation? = null
        val hostActivity: FragmentActivity? = this.activity
        // as? yields null for any other host type instead of throwing.
        val mainActivity: MainActivity? = hostActivity as? MainActivity
        if (mainActivity != null) {
            navigation = mainActivity.getNavigation(individualId)
        }
        return navigation
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val fragment: NavigationEditFragment = this
        // super runs first so the view is in place before the lookups below read it.
        super.onViewCreated(view, bundle)
        val hostActivity: BaseActivity? = fragment.hostActivity
        // The header is bound only when both the host and the header view are present.
        if (hostActivity != null) {
            val header: HeaderView? = headerView
            if (header != null) {
                header.bind(hostActivity, localize(R.string.mainNavigation))
            }
        }
        val description: BetterTextView? = getDescriptionView()
        if (description != null) {
            description.text = localize(R.string.navigationEditDescription)
        }
        val nav1Icon: ImageView? = getNav1Icon()
        if (nav1Icon != null) {
            // The presenter is looked up at tap time, not when the listener is set, so a tap
            // before injection is simply ignored.
            nav1Icon.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(clickedView: View?) {
                        return fragment.onNav1IconClicked(fragment, clickedView)
                    }
                }
            )
        }
        val nav2Icon: ImageView? = getNav2Icon()
        if (nav2Icon != null) {
            nav2Icon.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(clickedView: View?) {
                        return fragment.onNav2IconClicked(fragment, clickedView)
                    }
                }
            )
        }
    }

    /**
     * Looked up again on each read. It returns null before the view exists, after it is destroyed,
     * or when the id holds another view type.
     */
    override val headerView: HeaderView? get() {
        var header: HeaderView? = null
        try {
            val root: View? = view
            if (root != null) {
                val found: View? = root.findViewById(R.id.navigationEditFragmentHeader)
                val headerView: HeaderView? = found as? HeaderView
                header = headerView
            } else {
                header = null
            }
        } catch (e: ClassCastException) {
        }
        return header
    }

    /**
     * Forwards to the host, and is a no-op for any host that is not a MainActivity.
     */
    override fun setNavItems(items: List<NavigationItem>) {
        val hostActivity: FragmentActivity? = this.activity
        val mainActivity: MainActivity? = hostActivity as? MainActivity
        if (mainActivity != null) {
            mainActivity.setNavItems(items)
        }
    }

    /**
     * Injection must happen here, before onResume, for the presenter to be attached. Without a
     * host or component, every presenter call in this fragment is skipped.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val hostActivity: BaseActivity2? = hostActivity
        if (hostActivity != null) {
            val component: AppComponent? = hostActivity.di
            if (component != null) {
                component.injectNavigationEditFragment(this)
            }
        }
    }

    /**
     * Only slots 0 and 1 have icons. Any other slot, such as 2, changes nothing.
     */
    override fun setNavItemIcon(navItem: NavigationItem, slot: Int) {
        when (slot) {
            0    -> {
                val nav1Icon: ImageView? = getNav1Icon()
                if (nav1Icon != null) {
                    nav1Icon.setImageResource(navItem.icon)
                }
            }

            1 -> {
                val nav2Icon: ImageView? = getNav2Icon()
                if (nav2Icon != null) {
                    nav2Icon.setImageResource(navItem.icon)
                }
            }
        }
    }

    /**
     * Hands the id and navigation to MainActivity.openNavItem. Nothing happens under another host.
     */
    override fun saveNavigation(individualId: String, navigation: MobileNavigation) {
        val hostActivity: FragmentActivity? = this.activity
        val mainActivity: MainActivity? = hostActivity as? MainActivity
        if (mainActivity != null) {
            mainActivity.openNavItem(individualId, navigation)
        }
    }

    /**
     * The title fills the "feature" placeholder with the selected item's display name. The same
     * navItems list backs the rows and the click handler, so a row index always matches the item
     * passed on with slot.
     */
    override fun showReplaceDialog(itemSelected: NavigationItem, slot: Int, navItems: List<NavigationItem>) {
        val fragment: NavigationEditFragment = this
        val hostContext: Context? = fragment.context
        // No context means the fragment is detached, and no dialog is shown.
        if (hostContext != null) {
            AlertDialog.Builder(hostContext)
                .setTitle(
                    localize(
                        R.string.replaceFeatureItemNavEdit,
                        mapOf("feature" to itemSelected.displayName)
                    )
                )
                .setAdapter(
                    NavItemDialogAdapter(
                        navItems,
                        hostContext
                    ),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            return fragment.onDialogItemClicked(fragment, navItems, slot, dialog, which)
                        }
                    }
                )
                .setNegativeButton(
                    localize(R.string.cancelButton),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            return fragment.onDialogCancelClicked(dialog, which)
                        }
                    }
                ).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.main_navigation_edit_fragment, group, false)
    }

    /**
     * Same lookup rule as headerView: null when no view or the wrong type.
     */
    fun getDescriptionView(): BetterTextView? {
        var description: BetterTextView? = null
        try {
            val root: View? = view
            if (root != null) {
                val found: View? = root.findViewById(R.id.navigationEditFragmentDescription)
                description = found as? BetterTextView
            } else {
                description = null
            }
        } catch (e: ClassCastException) {
        }
        return description
    }

    /**
     * Same null rules as headerView, for the first slot's icon.
     */
    fun getNav1Icon(): ImageView? {
        var icon: ImageView? = null
        try {
            val root: View? = view
            if (root != null) {
                val found: View? = root.findViewById(R.id.navigationEditFragmentNav1Icon)
                val imageView: ImageView? = found as? ImageView
                icon = imageView
            } else {
                icon = null
            }
        } catch (e: ClassCastException) {
        }
        return icon
    }

    /**
     * Same null rules as headerView, for the second slot's icon.
     */
    fun getNav2Icon(): ImageView? {
        var icon: ImageView? = null
        try {
            val root: View? = view
            if (root != null) {
                val found: View? = root.findViewById(R.id.navigationEditFragmentNav2Icon)
                val imageView: ImageView? = found as? ImageView
                icon = imageView
            } else {
                icon = null
            }
        } catch (e: ClassCastException) {
        }
        return icon
    }

    override fun onPause() {
        super.onPause()
        // Detach is skipped when injection never happened, matching the attach in onResume.
        val presenter: NavigationEditPresenter? = getPresenterOrNull()
        if (presenter != null) {
            presenter.detach()
        }
    }

    /**
     * The layout resource given to ArrayAdapter is 0 because getView inflates its own row layout.
     */
    class NavItemDialogAdapter(
        private val navItems: List<NavigationItem>,
        private val dialogContext: Context
    ) : ArrayAdapter<NavigationItem>(dialogContext, 0, navItems) {
        // region getView
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // An index past the list gives a null item, which shows resource 0 and empty text.
            val item: NavigationItem? = navItems.getOrNull(position)
            var itemView: View? = convertView
            // A recycled row is reused as is, and only a missing one is inflated.
            if (itemView == null) {
                itemView = LayoutInflater.from(dialogContext).inflate(R.layout.main_navigation_edit_dialog_item, parent, false)
            }
            // Cannot be null here, since a null convertView was replaced just above.
            val nonNullView: View = itemView!!
            val icon: ImageView? = nonNullView.findViewById(R.id.mainNavigationEditDialogItemIcon)
            if (icon != null) {
                icon.setImageResource(item?.icon ?: 0)
            }
            val name: BetterTextView? = nonNullView.findViewById(R.id.mainNavigationEditDialogItemName)
            if (name != null) {
                name.text = item?.displayName ?: ""
            }
            return nonNullView
        }
        // endregion
    }
}
