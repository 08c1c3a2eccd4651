/*
 * Shows one challenge's details and its paged leaderboard, acting as the view for a presenter that
 * is injected in onCreate. The challenge id goes into the fragment arguments in newInstance, is
 * read back in onCreate and is handed to the presenter on attach in onResume. onPause detaches it,
 * so attach and detach always come in pairs. The leaderboard list holds no data of its own:
 * LeaderboardAdapter asks the presenter for the row count and for each binding, and the show
 * methods only tell the adapter what changed. Each view lookup is a fresh findViewById that yields
 * null once the view is gone, so a call that arrives late changes nothing.
 */
package challenges.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.recyclerview.EndlessScrollListener
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject
import leaderboard.LeaderboardItemView

class ChallengeDetailsFragment : ImagePickerFragment(), ChallengeDetailsView {

    /**
     * Stays empty until onCreate reads the arguments, and stays empty if no id was passed.
     */
    private var challengeId: String = ""

    /**
     * Set by the activity's injector in onCreate; getListPresenter checks isInitialized, so the
     * fragment still runs when injection did not happen.
     */
    @Inject
    lateinit var injectedPresenter: ChallengeDetailsPresenter

    /**
     * View holder implementation.
     */
    class ViewHolder(private val view: LeaderboardItemView) : RecyclerView.ViewHolder(view) {
        /**
         * Exposes the row view so the presenter can bind its data straight into it.
         */
        fun getView(): LeaderboardItemView {
            return view
        }
    }

    /**
     * Leaderboard adapter.
     */
    class LeaderboardAdapter(private val presenter: ChallengeDetailsPresenterContract) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LeaderboardItemView(parent))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            presenter.bindItem(holder.getView(), position)
        }

        override fun getItemCount(): Int {
            return presenter.getItemCount()
        }

    }

    companion object {
        /**
         * The argument key must match the one read in onCreate, or challengeId ends up empty.
         */
        fun newInstance(id: String): ChallengeDetailsFragment {
            val fragment = ChallengeDetailsFragment()
            val bundle = Bundle()
            bundle.putString("com.melmenex.myhealth.ui.challenges.details.id", id)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * A full refresh rebinds every row against the presenter's current count, so a count of zero
     * clears the list.
     */
    override fun showEmptyState() {
        val leaderboard = getLeaderboardView()
        if (leaderboard != null) {
            leaderboard.adapter?.notifyDataSetChanged()
        }
    }

    private fun getLeaderboardView(): RecyclerView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentLeaderboard) as? RecyclerView
    }

    override fun onResume() {
        super.onResume()
        // Attaching here and detaching in onPause limits presenter callbacks to the time the
        // fragment is resumed.
        getListPresenter()?.attach(this, challengeId)
    }

    override fun showItemsInserted(start: Int, count: Int) {
        // Range insert lets appended pages animate in without rebinding rows already shown. The
        // presenter passes the old and new sizes, so the inserted count is their difference.
        getLeaderboardView()?.adapter?.notifyItemRangeInserted(start, count - start)
    }

    private fun getLeaderboardCardView(): MaterialCardView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentLeaderboardCard) as? MaterialCardView
    }

    override fun showPendingState() {
        // Fades the leaderboard card out in the pending state; showLoading2 fades it back in.
        getLeaderboardCardView()?.hideView()
    }

    override fun showLoading2() {
        getLeaderboardCardView()?.showView()
    }

    /**
     * The adapter, divider, layout manager and scroll listener are set up once per created view.
     * Without a host activity, a presenter or the list view, the leaderboard gets no adapter and
     * never loads more.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hostActivity = hostActivity
        if (hostActivity != null) {
            headerView?.bind(hostActivity, localize(R.string.challengeDetails))

            val presenter = getListPresenter()
            if (presenter != null) {
                val leaderboard = getLeaderboardView()
                if (leaderboard != null) {
                    leaderboard.adapter = LeaderboardAdapter(presenter)
                    leaderboard.addItemDecoration(DividerDecoration(hostActivity))
                    val layout = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
                    leaderboard.layoutManager = layout
                    // The page and item counts from the listener are ignored, because the
                    // presenter keeps track of its own paging.
                    leaderboard.addOnScrollListener(object : EndlessScrollListener(layout) {
                        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                            presenter.loadMore()
                        }
                    })
                }
            }
        }

        // The labels are set even when the host activity is missing, since they need only localize
        // and the view.
        getPointsLabelView()?.text = localize(R.string.points)
        getRankingLabelView()?.text = localize(R.string.ranking)

        getLeaderboardTitleView()?.text = localize(R.string.leaderboard)
        getPointsColumnLabelView()?.text = localize(R.string.points)
        getRankColumnLabelView()?.text = localize(R.string.rank)
    }

    override fun setName(name: String) {
        getNameView()?.text = name
    }

    private fun getNameView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentName) as? BetterTextView
    }

    override fun setDescription(description: String) {
        // The divider follows the description, so an empty description such as "" also hides the
        // divider.
        getDescriptionView()?.setTextOrHide(description)
        getDividerView()?.setVisible(description.isNotEmpty())
    }

    private fun getDividerView(): View? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentDivider3) as? View
    }

    private fun getDescriptionView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentDescription) as? BetterTextView
    }

    protected override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentHeader) as? HeaderView
    }

    override fun showPoints(points: String) {
        getPointsView()?.text = points
    }

    override fun showDates(timeRange: String) {
        getTimeView()?.setTextOrHide(timeRange)
    }

    override fun showRankText(ranking: String) {
        getRankingView()?.text = ranking
    }

    override fun onPause() {
        super.onPause()
        // Detaching here matches the attach in onResume, so the presenter stops pushing updates to
        // a paused screen.
        getListPresenter()?.detach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.challenge_details_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hostActivity = hostActivity
        if (hostActivity != null) {
            // Injection runs before the id is read. If the host activity or its di is null,
            // injectedPresenter stays uninitialized and every presenter call is skipped.
            hostActivity.di?.injectChallengeDetailsFragment(this)
        }

        // The "" default covers a missing key, and the elvis covers a missing arguments bundle, so
        // challengeId is never null.
        challengeId = arguments?.getString("com.melmenex.myhealth.ui.challenges.details.id", "") ?: ""
    }

    /**
     * Returns null instead of throwing when injection has not run, so every lifecycle method can
     * safely call it with ?..
     */
    private fun getListPresenter(): ChallengeDetailsPresenterContract? {
        return if (!::injectedPresenter.isInitialized) {
            null
        } else {
            injectedPresenter
        }
    }

    private fun getRankColumnLabelView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentRankColumnLabel) as? BetterTextView
    }

    private fun getPointsColumnLabelView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentPointsColumnLabel) as? BetterTextView
    }

    private fun getLeaderboardTitleView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentLeaderboardTitle) as? BetterTextView
    }

    private fun getRankingLabelView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentRankingLabel) as? BetterTextView
    }

    private fun getPointsLabelView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentPointsLabel) as? BetterTextView
    }

    private fun getRankingView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentRanking) as? BetterTextView
    }

    private fun getPointsView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentPoints) as? BetterTextView
    }

    private fun getTimeView(): BetterTextView? {
        return view?.findViewById<View>(R.id.challengeDetailsFragmentTime) as? BetterTextView
    }

}
