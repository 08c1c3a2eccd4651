/*
 * Hosts the contact list screen: onCreate injects the presenter, and onViewCreated binds the
 * header, installs the adapter and attaches the presenter. From then on the presenter pushes
 * subtitle, logo, errors and list refreshes through the ContactsView methods. The adapter holds no
 * data of its own, so count, view type, binding and clicks all go through the presenter, and the
 * list stays empty until injection has happened.
 */
package app.contacts

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.tour.CustomDialog
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.ContextHolder
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.centivo.participant.R
import logging.Logger
import javax.inject.Inject

class ContactsFragment : ImagePickerFragment(), ContactsView {

    @Inject
    lateinit var injectedPresenter: ContactsPresenter

    // Null until the presenter has been injected.
    private val presenter: ContactsPresenterContract?
        get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Injection has to happen here, before onViewCreated attaches the presenter; with no host
     * activity the presenter stays uninjected and the screen shows nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.apply {
            di.injectContactsFragment(this@ContactsFragment)
            CustomDialog(this, di.getLocalizer())
            ContextHolder(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.contacts_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.contactUs))
        }
        // The adapter is set before attach because attach starts the fetch, and its later
        // showContacts call refreshes this adapter; with no adapter in place that refresh would be
        // lost.
        getContactsList()?.adapter = ContactsAdapter()
        presenter?.attach(this)
    }

    /**
     * Returns null instead of throwing when the header view is absent or is not a HeaderView; the
     * other view lookups below follow the same pattern.
     */
    override val headerView: HeaderView? get() =
        try {
            view?.findViewById<View>(R.id.contactsFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    private fun getContactsList(): RecyclerView? =
        try {
            view?.findViewById<View>(R.id.contactsFragmentList) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    private fun getSubtitleView(): BetterTextView? =
        try {
            view?.findViewById<View>(R.id.contactsFragmentSubtitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getOrgLogoView(): ImageView? =
        try {
            view?.findViewById<View>(R.id.contactsFragmentOrgLogo) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun getOrgLogoWrapper(): LinearLayout? =
        try {
            view?.findViewById<View>(R.id.contactsFragmentOrgLogoWrapper) as? LinearLayout
        } catch (e: ClassCastException) {
            null
        }

    override fun setMessage(message: String) {
        getSubtitleView()?.text = message
    }

    override fun showErrorMessage(message: String, onRetry: () -> Unit) {
        showSnackbar(message, onRetry)
    }

    override fun showContacts() {
        getContactsList()?.adapter?.notifyDataSetChanged()
    }

    /**
     * Opens the dialer with the number prefilled rather than placing the call. A device with no
     * dialer is logged and reported as a FailedToCall page update carrying the tel URI, instead of
     * crashing.
     */
    override fun callNumber(number: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$number")
        }
        try {
            hostActivity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            presenter?.recordPageUpdate("FailedToCall", "tel:$number")
            Logger.error(e)
        }
    }

    /**
     * The presenter sends an empty url when the user record has no logo url, and that hides the
     * whole logo wrapper; otherwise the image is loaded and the wrapper is made visible.
     */
    override fun showLogo(url: String) {
        if (url.isEmpty()) {
            getOrgLogoWrapper()?.hideView()
        } else {
            getOrgLogoView()?.loadImage(url)
            getOrgLogoWrapper()?.showView()
        }
    }

    inner class ContactsAdapter : RecyclerView.Adapter<ContactItemViewHolder>() {
        /**
         * This is 0 before injection; while loading it is 2, the number of placeholder entries.
         */
        override fun getItemCount(): Int = presenter?.count ?: 0

        override fun onBindViewHolder(holder: ContactItemViewHolder, position: Int) {
            presenter?.renderItem(holder, position)
            // The listener captures the position at bind time, and the presenter ignores clicks
            // while the placeholders are showing.
            holder.itemView.setOnClickListener {
                presenter?.onItemClick(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactItemViewHolder {
            // View type 0 is the loading placeholder.
            val layout: Int = when (viewType) {
                0 -> R.layout.contact_item_skeleton
                else -> R.layout.contact_item
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
            return ContactItemViewHolder(view)
        }

        /**
         * Falls back to 1, the real item layout, when there is no presenter, although getItemCount
         * is then 0, so no row is requested.
         */
        override fun getItemViewType(position: Int): Int =
            presenter?.getItemViewType(position) ?: 1
    }
}
