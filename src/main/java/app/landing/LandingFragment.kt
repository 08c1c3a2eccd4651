/*
 * Hosts the landing carousel: a paging list of landing pages with previous, next, sign-in and join
 * buttons. The fragment forwards clicks and settled page positions to a LandingPresenter and
 * carries out that presenter's view commands, such as scrolling, toggling the arrow buttons and
 * setting the message. The presenter is injected through the LandingActivity in onCreate, is
 * attached between onResume and onPause, and is also handed to the page adapter.
 */
package app.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.recyclerview.VariableScrollSpeedLinearLayoutManager
import com.melmenex.myhealth.util.PageIndicatorDecoration
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.centivo.participant.R
import oscontrols.OsControlsFactory
import javax.inject.Inject
import app.ui.list.BasePresenterAdapter
import app.main.AppThemeAttrs
import androidx.core.text.util.LinkifyCompat
import android.text.util.Linkify

class LandingFragment : LandingBaseFragment(), LandingView {

    /**
     * Show and hide animation duration for the arrow buttons; it is zero until onViewCreated reads
     * the platform medium animation time.
     */
    private var buttonAnimDuration: Long = 0L

    /**
     * Each view getter searches the fragment's current view, so it yields null before onCreateView
     * or after the view is destroyed, and callers then skip the step.
     */
    private val messageView: BetterTextView? get() = view?.findViewById<View>(R.id.landingFragmentMessage) as? BetterTextView
    private val pagesView: RecyclerView? get() = view?.findViewById<View>(R.id.landingFragmentPages) as? RecyclerView
    private val previousButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentPrevious) as? ButtonView
    private val nextButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentNext) as? ButtonView
    private val signInButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentSignIn) as? ButtonView
    private val joinButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentJoin) as? ButtonView
    /**
     * The presenter is read on first use and cached; that first call must come after onCreate has
     * run injection, or reading the lateinit field throws.
     */
    private val presenterLazy = lazy { injectedPresenter }
    private fun getPresenter(): LandingPresenter = presenterLazy.value
    @Inject lateinit var injectedPresenter: LandingFragmentPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.landing_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingActivity?.osControls?.applyTheme(OsControlsFactory.create())
        val duration = resources.getInteger(android.R.integer.config_mediumAnimTime)
        buttonAnimDuration = duration.toLong()

        previousButton?.apply {
            text = localize(R.string.previousButton)
            setOnClickListener { getPresenter().onPreviousClicked() }
        }
        nextButton?.apply {
            text = localize(R.string.nextButton)
            setOnClickListener { getPresenter().onNextClicked() }
        }
        pagesView?.apply {
            // TODO: color from theme attr?
            val activeColor = ContextCompat.getColor(context, R.color.dusk_blue)
            val inactiveColor = ContextCompat.getColor(context, R.color.dusk_blue_20)
            val decoration = PageIndicatorDecoration(activeColor, inactiveColor)
            addItemDecoration(decoration)
            layoutManager = VariableScrollSpeedLinearLayoutManager(context)
            // The same presenter instance is passed to the adapter, so button handling and page
            // rendering share one presenter.
            adapter = LandingPageAdapter(getPresenter())
            // The snap helper makes each fling or drag stop with a single page aligned, so the
            // list behaves like a pager.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Computed on every scroll state change but reported only once the list is
                    // idle, so the presenter hears one settled page per swipe. It is -1 when the
                    // layout manager is not a LinearLayoutManager or no item is visible.
                    val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        getPresenter().onPageSettled(position)
                    }
                }
            })
        }

        signInButton?.apply {
            text = localize(R.string.signIn)
            setOnClickListener { getPresenter().onSignInClicked() }
        }

        // The localized app name fills the "app" placeholder of the join button text.
        val appName = localize(R.string.app_name)

        joinButton?.configure(
                buttonText = localize(R.string.joinApp, mapOf("app" to appName)),
                listener = { getPresenter().onJoinClicked() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection needs a LandingActivity host; under another host, injectedPresenter stays
        // unset and the first getPresenter call throws.
        landingActivity?.di?.injectLandingFragment(this)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is attached here and detached in onPause. It should only drive the view between
        // these two calls.
        getPresenter().attach(this)
    }

    override fun onPause() {
        super.onPause()
        getPresenter().detach()
    }

    override fun setMessage(message: String) {
        messageView?.apply {
            setText(message)
            // Links are added after the text is set. The theme link color is skipped when the
            // host is not a LandingActivity.
            LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
            landingActivity?.let { activity ->
                setLinkTextColor(activity.getThemeColor(AppThemeAttrs.BaseAppTheme, index = 30))
            }
        }
    }

    /**
     * Animates to the page; when it settles, the scroll listener reports the new position back to
     * the presenter.
     */
    override fun scrollToPage(position: Int) {
        pagesView?.apply {
            smoothScrollToPosition(position)
        }
    }

    override fun showPreviousButton() {
        previousButton?.showView(duration = buttonAnimDuration)
    }

    override fun hidePreviousButton() {
        previousButton?.hideView(duration = buttonAnimDuration)
    }

    override fun showNextButton() {
        nextButton?.showView(duration = buttonAnimDuration)
    }

    override fun hideNextButton() {
        nextButton?.hideView(duration = buttonAnimDuration)
    }

    /**
     * Rebinds every page, since no finer change information is given.
     */
    override fun refreshPages() {
        pagesView?.adapter?.notifyDataSetChanged()
    }

    override fun openJoinScreen() {
        landingActivity?.showJoinScreen()
    }

    override fun closeLanding() {
        landingActivity?.hideLoadingSpinner()
    }

    /**
     * Supplies the landing page rows. Both layout ids are fixed here, and which one a row uses and
     * how it is filled are left to renderItem in BasePresenterAdapter.
     */
    private class LandingPageAdapter(presenter: LandingPresenter) :
            BasePresenterAdapter<LandingPage, LandingPageViewHolder>(presenter) {

        private var itemLayoutRes = R.layout.landing_page_item
        private var skeletonLayoutRes: Int? = R.layout.landing_page_item_skeleton

        override fun getDefaultLayoutRes(): Int = itemLayoutRes
        override fun getLayoutResOverride(): Int? = skeletonLayoutRes

        override fun onBindViewHolder(holder: LandingPageViewHolder, position: Int) {
            renderItem(holder, position)
        }

        override fun createViewHolder(view: View) = LandingPageViewHolder(view)
    }

}
