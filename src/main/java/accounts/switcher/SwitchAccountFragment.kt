/*
 * Shows the current account and a list of shared accounts to switch to, driven by an injected
 * presenter. onCreate asks the host activity's injector to fill injectedPresenter. onResume
 * attaches the fragment as the presenter's view and onPause detaches it, so the two calls bracket
 * the resumed period. The presenter calls back through the SwitchAccountView methods to draw the
 * account, swap between the list and the empty state, and refresh rows. Each view is looked up on
 * every access and is null when no layout exists, so those callbacks then do nothing.
 */
package accounts.switcher

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ClickablePresenterAdapter
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.centivo.participant.R

class SwitchAccountFragment : ImagePickerFragment(), SwitchAccountView {
    /**
     * Set by the injector in onCreate. It is read only through presenterOrNull, so a missed
     * injection never raises the lateinit exception.
     */
    lateinit var injectedPresenter: SwitchAccountPresenter

    companion object {}

    /**
     * Each getter calls findViewById again and casts with as?, giving null when there is no view
     * yet or the id resolves to another type.
     */
    override val headerView get() = view?.findViewById<View>(R.id.switchAccountFragmentHeader) as? HeaderView
    private val emptyStateView get() = view?.findViewById<View>(R.id.switchAccountFragmentEmpty) as? EmptyStateView
    private val listView get() = view?.findViewById<View>(R.id.switchAccountFragmentList) as? RecyclerView
    private val nameView get() = view?.findViewById<View>(R.id.switchAccountFragmentName) as? BetterTextView
    private val avatarView get() = view?.findViewById<View>(R.id.switchAccountFragmentAvatar) as? ImageView
    private val avatarBorderView get() = view?.findViewById<View>(R.id.switchAccountFragmentAvatarBorder) as? ImageView

    /**
     * Null until injection has run. Every caller uses ?. on it, so an uninjected fragment just
     * skips presenter work.
     */
    private val presenterOrNull: SwitchAccountContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before onViewCreated and onResume, which read the presenter. With no host
        // activity, nothing is injected.
        hostActivity?.di?.injectSwitchAccountFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val flags = false
        return inflater.inflate(R.layout.switch_account_fragment, container, flags)
    }

    override fun onResume() {
        super.onResume()
        presenterOrNull?.attach(this)
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }

    override fun showAccount(
        name: String,
        avatar: String?,
        avatarRes: Int?,
        backgroundRes: Int,
        borderRes: Int
    ) {
        nameView?.text = name
        avatarView?.apply {
            // A non-null avatar string wins over avatarRes. With neither, the image already in the
            // view is left as it is.
            when {
                avatar != null -> loadImage(avatar, true)
                avatarRes != null -> setImageResource(avatarRes)
            }

            // Applied whichever avatar branch ran.
            setBackgroundResource(backgroundRes)
        }

        avatarBorderView?.setImageResource(borderRes)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting up the header and the adapter needs the host activity. Without it, only the
        // empty-state text below is set.
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.switchAccount))
            listView?.apply {
                layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                // The adapter is created only when the presenter was injected. Inside run, this is
                // the presenter, not the RecyclerView.
                presenterOrNull?.run { adapter = AccountAdapter(this) }
            }
        }

        emptyStateView?.run {
            title = localize(R.string.noOneSharingTitle)
            message = localize(R.string.noOneSharingText)
        }
    }

    override fun refreshList() {
        // Rebinds every row without item animations. It does nothing while no adapter is set.
        listView?.adapter?.notifyDataSetChanged()
    }

    override fun showList() {
        listView?.showView()
    }

    override fun hideList() {
        listView?.hideView()
    }

    override fun showEmptyState() {
        emptyStateView?.showView()
    }

    override fun hideEmptyState() {
        emptyStateView?.hideView()
    }

    /**
     * When selected is true, a local accountSelected broadcast is sent to receivers registered
     * with LocalBroadcastManager.
     */
    override fun onAccountSelected(selected: Boolean) {
        if (selected) {
            hostActivity?.apply {
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("com.melmenex.myhealth.ui.accounts.accountSelected"))
            }
        }

        // Runs whether or not an account was selected, so a false result also closes the screen.
        hostActivity?.popBackStackIfPossible(true)
    }

    /**
     * Hands the presenter to ClickablePresenterAdapter and supplies the row layout and the holder
     * type.
     */
    class AccountAdapter(presenter: SwitchAccountContract) :
        ClickablePresenterAdapter<SharedAccountItem, SwitchAccountViewHolder>(presenter) {

        override fun layoutRes(viewType: Int) = R.layout.shared_account_item
        override fun createViewHolder(view: View) = SwitchAccountViewHolder(view)
        override fun onBindViewHolder(holder: SwitchAccountViewHolder, position: Int) {
            // super runs first, so the base class's binding is done before renderItem draws the
            // row at this position.
            super.onBindViewHolder(holder, position)
            renderItem(holder, position)
        }
    }
}
