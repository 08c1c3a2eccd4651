/*
 * Shows one named OAuth device connection and implements the view contract that its presenter
 * fills in with title, logo, texts and timestamps. The connection name travels from newInstance
 * through the fragment arguments into onCreate, where the presenter is also injected from the host
 * activity. onViewCreated sets localized labels and wires both buttons to the presenter. onResume
 * attaches the presenter with the name and onPause detaches it, so attach and detach bracket each
 * resumed period. Every view is looked up on each access and every presenter call goes through
 * presenterOrNull, so calls made with no view or no injected presenter do nothing.
 */
package devices.oauth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.openInDefaultBrowser
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class OAuthTypeFragment : ImagePickerFragment(), OAuthView{
    /**
     * Set only by the injection in onCreate and read only through presenterOrNull, so a missing
     * host activity never raises an uninitialized-property exception.
     */
    lateinit var injectedPresenter: OauthTypePresenter

    companion object {
        /**
         * Argument key under which newInstance stores the connection name and onCreate reads it
         * back.
         */
        private const val NAME = "com.melmenex.myhealth.ui.devices.oauth.name"

        /**
         * Keeping the name in the arguments bundle rather than a field lets it survive the
         * framework recreating the fragment, since arguments are restored with it.
         */
        fun newInstance(name : String) : OAuthTypeFragment {
            val bundle = Bundle()
            bundle.putString(NAME, name)
            val fragment = OAuthTypeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Null only when the fragment has no arguments; a missing key yields the empty default given
     * in onCreate, which onResume still attaches with.
     */
    private var name: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onResume, where the presenter is first attached; if hostActivity or its
        // di is null the presenter stays unset and every presenter call is skipped.
        hostActivity?.di?.injectOAuthTypeFragment(this)
        name = arguments?.getString(NAME,"")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.oauth_type_fragment,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is bound with an empty title, and setTitle fills in the text later once the
        // presenter supplies it.
        hostActivity?.let { headerView?.bind(it,"") }


        approvedOnLabel?.setText(localize(R.string.oauthApprovedTimestampLabel))
        lastSyncLabel?.setText(localize(R.string.lastSync))
        lastDataLabel?.setText(localize(R.string.lastAvailableData))
        disconnectButton?.text = localize(R.string.disconnect)
        // Taps go through presenterOrNull, so a tap before injection is ignored rather than
        // crashing.
        disconnectButton?.setOnClickListener { presenterOrNull?.onDisconnect() }
        reconnectButton?.text = localize(R.string.reconnectButton)
        reconnectButton?.setOnClickListener { presenterOrNull?.onReconnect() }
    }

    // Attaches the presenter only when a connection name was passed in
    override fun onResume() {
        super.onResume()
        name?.let { presenterOrNull?.attach(this, it) }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with attach in onResume; a later resume attaches again with the same stored name.
        presenterOrNull?.detach()
    }

    override fun setTitle(title: String) {
        headerView?.text = title
    }

    override fun setLogo(logoUrl: String) {
        logoView?.loadImage(logoUrl)
    }

    override fun setDescription(content: String) {
        descriptionView?.setTextOrHide(content)
    }

    override fun setNote(content: String) {
        noteView?.setTextOrHide(content)
    }

    /**
     * Only setter taking a nullable value, which is passed unchanged to setTextOrHide.
     */
    override fun setError(content: String?) {
        errorView?.setTextOrHide(content)
    }

    override fun setApprovedOn(timestamp: String) {
        approvedOn?.setText(timestamp)
    }

    override fun setLastSync(timestamp: String) {
        lastSync?.setText(timestamp)
    }

    override fun setLastData(timestamp: String) {
        lastData?.setText(timestamp)
    }

    override fun showReconnectButton() {
        reconnectButton?.showView()
    }

    override fun hideReconnectButton() {
        reconnectButton?.hideView()
    }

    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun showMessage(text: String) {
        showSnackbar(text)
    }

    /**
     * Uses activity rather than hostActivity, so the call does nothing once the fragment is
     * detached from its activity.
     */
    override fun openUrl(url: String) {
        activity?.openInDefaultBrowser(url)
    }

    // Looks up a view by id; null when there is no view or it has another type
    private inline fun <reified T : View> findViewOrNull(id: Int): T? = try {
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Each getter repeats the lookup on every access instead of caching, so none keeps a view past
     * its destruction, and each returns null before onCreateView or after the view is gone;
     * headerView overrides an inherited member.
     */
    override val headerView: HeaderView? get() = findViewOrNull<HeaderView>(R.id.oauthTypeFragmentHeader)
    private val logoView get() = findViewOrNull<ImageView>(R.id.oauthTypeFragmentLogo)
    private val descriptionView get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentDescription)
    private val noteView get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentNote)
    private val errorView get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentError)
    private val approvedOnLabel get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentApprovedOnLabel)
    private val approvedOn get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentApprovedOn)
    private val lastSyncLabel get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentLastSyncLabel)
    private val lastSync get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentLastSync)
    private val lastDataLabel get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentLastDataLabel)
    private val lastData get() = findViewOrNull<BetterTextView>(R.id.oauthTypeFragmentLastData)
    private val disconnectButton get() = findViewOrNull<ButtonView>(R.id.oauthTypeFragmentDisconnect)
    private val reconnectButton get() = findViewOrNull<ButtonView>(R.id.oauthTypeFragmentReconnect)
    /**
     * Returns null until injectedPresenter has been set; takeIf turns the isInitialized check into
     * a nullable receiver for the safe access.
     */
    private val presenterOrNull: OAuthPresenter? get() = takeIf { ::injectedPresenter.isInitialized }?.injectedPresenter
}
