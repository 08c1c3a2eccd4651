package app.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.recyclerview.VariableScrollSpeedLinearLayoutManager
import com.melmenex.myhealth.util.PageIndicatorDecoration
import com.melmenex.myhealth.util.fadeIn
import com.melmenex.myhealth.util.fadeOut
import com.melmenex.myhealth.util.getThemeColor
import com.centivo.participant.R
import controls.OsControlsFactory
import javax.inject.Inject
import app.ui.list.BasePresenterAdapter
import app.main.AppThemeAttrs
import text.TextViewStyles

/**
 * Carousel of onboarding pages with previous, next, sign-in and join buttons. Every user action
 * goes to the presenter, which drives this view through LandingView.
 */
class LandingFragment : LandingBaseFragment(), LandingView {

    /**
     * Stays 0 until onViewCreated reads the platform medium animation time.
     */
    private var buttonAnimDuration: Long = 0L

    /**
     * These lookups run on every access and return null once the view is gone. Late presenter
     * calls then do nothing.
     */
    private val messageView: BetterTextView? get() = view?.findViewById<View>(R.id.landingFragmentMessage) as? BetterTextView
    private val pagesView: RecyclerView? get() = view?.findViewById<View>(R.id.landingFragmentPages) as? RecyclerView
    private val previousButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentPrevious) as? ButtonView
    private val nextButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentNext) as? ButtonView
    private val signInButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentSignIn) as? ButtonView
    private val joinButton: ButtonView? get() = view?.findViewById<View>(R.id.landingFragmentJoin) as? ButtonView
    /**
     * Reading the presenter before injectLandingFragment has run throws, because injectedPresenter
     * is lateinit.
     */
    private val presenterLazy = lazy { injectedPresenter }
    private fun getPresenter(): LandingPresenter = presenterLazy.value
    @Inject lateinit var injectedPresenter: LandingFragmentPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.landing_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getLandingActivity()?.osControls?.applyTheme(OsControlsFactory.create())
        val duration = resources.getInteger(android.R.integer.config_mediumAnimTime)
        buttonAnimDuration = duration.toLong()

        previousButton?.apply {
            setText(localizeString(R.string.previousButton))
            setOnClickListener { getPresenter().onPreviousClicked() }
        }
        nextButton?.apply {
            setText(localizeString(R.string.nextButton))
            setOnClickListener { getPresenter().onNextClicked() }
        }
        pagesView?.apply {
            // TODO: color from theme attr?
            val activeColor = ContextCompat.getColor(context, R.color.dusk_blue)
            val inactiveColor = ContextCompat.getColor(context, R.color.dusk_blue_20)
            val decoration = PageIndicatorDecoration(activeColor, inactiveColor)
            addItemDecoration(decoration)
            layoutManager = VariableScrollSpeedLinearLayoutManager(context)
            // The adapter shares the presenter, which supplies and binds each page.
            adapter = LandingPageAdapter(getPresenter())
            val snapHelper = androidx.recyclerview.widget.q_2()
            snapHelper.b(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Position falls back to -1 if the layout manager is not a
                    // LinearLayoutManager. The presenter hears only when scrolling becomes idle,
                    // not during drags or flings.
                    val position = (recyclerView.layoutManager as? LinearLayoutManager)?.i2() ?: -1
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        getPresenter().onPageSettled(position)
                    }
                }
            })
        }

        signInButton?.apply {
            setText(localizeString(R.string.signIn))
            setOnClickListener { getPresenter().onSignInClicked() }
        }

        val appName = localizeString(R.string.app_name)

        // The localized app name fills the "app" placeholder in the join label.
        joinButton?.configure(
                title = localizeString(R.string.joinApp, mapOf("app" to appName)),
                onClick = { getPresenter().onJoinClicked() }
        )
    }

    override fun hf(savedInstanceState: Bundle?) {
        super.hf(savedInstanceState)
        // Injection happens here. getPresenter must not run before this point.
        getLandingActivity()?.di?.injectLandingFragment(this)
    }

    override fun Cf() {
        super.Cf()
        // The presenter is attached here and detached in xf. It should only drive the view between
        // these two calls.
        getPresenter().attach2(this)
    }

    override fun xf() {
        super.xf()
        getPresenter().detach()
    }

    override fun setMessage(message: String) {
        messageView?.apply {
            setText(message)
            // The style is applied after the text is set. The theme link color is skipped when the
            // host is not a LandingActivity.
            TextViewStyles.applyStyle(this, 1)
            getLandingActivity()?.let { activity ->
                setLinkTextColor(activity.getThemeColor(AppThemeAttrs.BaseAppTheme, attributeIndex = 30))
            }
        }
    }

    override fun scrollToPage(position: Int) {
        pagesView?.apply {
            t1(position)
        }
    }

    override fun showPreviousButton() {
        previousButton?.fadeIn(duration = buttonAnimDuration)
    }

    override fun hidePreviousButton() {
        previousButton?.fadeOut(duration = buttonAnimDuration)
    }

    override fun showNextButton() {
        nextButton?.fadeIn(duration = buttonAnimDuration)
    }

    override fun hideNextButton() {
        nextButton?.fadeOut(duration = buttonAnimDuration)
    }

    override fun refreshPages() {
        // Rebinds every page from the presenter.
        pagesView?.adapter?.notifyDataSetChanged()
    }

    override fun openJoinScreen() {
        getLandingActivity()?.showJoinScreen()
    }

    override fun closeLanding() {
        // Closing only hides the host's loading spinner.
        getLandingActivity()?.hideLoadingSpinner()
    }

    /**
     * Always reports the skeleton layout as its override; the base adapter decides when to use it.
     * Binding goes through renderItem.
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
