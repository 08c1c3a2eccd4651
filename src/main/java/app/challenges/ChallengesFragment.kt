/*
 * Shows the challenges screen as three list sections (active, completed and upcoming). Each
 * section is backed by a ChallengeAdapter that asks the injected presenter for counts, bindings
 * and clicks under one status string. Lifecycle order matters: onCreate injects the presenter
 * through the host activity, and onViewCreated then wires the sections only if that injection
 * happened. onResume and onPause attach and detach the presenter. The presenter calls back through
 * refreshList to redraw one section and through openChallenge to move to a challenge's details.
 */
package app.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.challenge.ChallengeItemView
import challenges.details.ChallengeDetailsFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R
import javax.inject.Inject
import navigation.Navigator

class ChallengesFragment : ImagePickerFragment(), ChallengesView {

    @Inject
    internal lateinit var injectedPresenter: ChallengesPresenter

    /**
     * Looked up again on every access, so it is null before onCreateView, after the view is
     * destroyed, or when the id resolves to a view that is not a SectionView.
     */
    private val activeSection: SectionView?
        get() = try {
            view?.findViewById<View>(R.id.challengesFragmentActive) as? SectionView
        } catch (e: ClassCastException) {
            null
        }

    private val completedSection: SectionView?
        get() = try {
            view?.findViewById<View>(R.id.challengesFragmentCompleted) as? SectionView
        } catch (e: ClassCastException) {
            null
        }

    private val upcomingSection: SectionView?
        get() = try {
            view?.findViewById<View>(R.id.challengesFragmentUpcoming) as? SectionView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Null until onCreate injects the presenter, so calls made before then are skipped instead of
     * throwing on the lateinit.
     */
    private val presenterOrNull: ChallengesPresenterContract?
        get() = if (::injectedPresenter.isInitialized == true) injectedPresenter else null

    override fun onResume() {
        super.onResume()

        presenterOrNull?.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let { hostActivity ->
            headerView?.bind(hostActivity, localize(R.string.challenges))
        }

        // When injection was skipped, for example because hostActivity was null in onCreate, no
        // section gets an adapter, since there is no presenter to back it.
        presenterOrNull?.let { presenter ->

            activeSection?.let {
                it.title = localize(R.string.challengesActiveTitle)
                it.noDataTitle = localize(R.string.challengesActiveEmptyTitle)
                it.noDataMessage = localize(R.string.challengesActiveEmptyMessage)
                // This status string must be the same literal the presenter later passes to
                // refreshList; otherwise the refresh falls to the else branch and is only logged.
                it.setListAdapter(adapter = ChallengeAdapter(presenter, "active"))
            }

            completedSection?.let {
                it.title = localize(R.string.challengesCompletedTitle)
                it.noDataTitle = localize(R.string.challengesCompletedEmptyTitle)
                it.noDataMessage = localize(R.string.challengesCompletedEmptyMessage)
                it.setListAdapter(adapter = ChallengeAdapter(presenter, "complete"))
            }

            upcomingSection?.let {
                it.title = localize(R.string.challengesUpcomingTitle)
                it.noDataTitle = localize(R.string.challengesUpcomingEmptyTitle)
                it.noDataMessage = localize(R.string.challengesUpcomingEmptyMessage)
                it.setListAdapter(adapter = ChallengeAdapter(presenter, "pending"))
            }
        }
    }

    override fun refreshList(status: String) {

        // Maps the presenter's status back to its section; a null section makes the refresh a
        // no-op.
        when (status) {
            "active" -> activeSection?.refreshList()
            "complete" -> completedSection?.refreshList()
            "pending" -> upcomingSection?.refreshList()
            else -> logDebug("Invalid status received: " + status)
        }
    }

    override fun openChallenge(id: String) {
        hostActivity?.let {
            // Swaps this screen for the details of the challenge with this id, using a horizontal
            // transition; nothing happens without a host activity.
            it.replaceFragment(ChallengeDetailsFragment.newInstance(id), transitionType = TransitionType.HORIZONTAL)
        }
    }

    override val headerView: HeaderView? get() {
        return try {
            view?.findViewById<View>(R.id.challengesFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onViewCreated, so the presenter is ready when the sections are wired;
        // without a host activity or di the presenter stays uninitialized.
        hostActivity?.di?.injectChallengesFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.challenges_fragment, container, false)
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        // Only a request whose target is Challenges clears the host's active navigator request;
        // other targets leave it untouched.
        when (request.target) {
            Navigator.NavigationTarget.Challenges -> hostActivity?.clearActiveNavigatorRequest()
            else -> Unit
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with attach in onResume; skipped if injection never happened.
        presenterOrNull?.detach()
    }

    class ChallengeViewHolder(val view: ChallengeItemView) : RecyclerView.ViewHolder(view)

    class ChallengeAdapter(
            private val presenter: ChallengesPresenterContract,
            private val status: String) : RecyclerView.Adapter<ChallengeViewHolder>() {

        override fun onBindViewHolder(holder: ChallengeViewHolder, position: Int) {
            presenter.bindItem(view = holder.view, position = position, status = status)
            // The click reads holder.adapterPosition at tap time rather than the bound position,
            // so it reports the current index if items shifted since binding; it can be
            // RecyclerView.NO_POSITION while the item is being removed.
            holder.view.setOnClickListener { presenter.onItemClicked(position = holder.adapterPosition, status = status) }
            holder.view.setRippleForeground()
        }

        override fun getItemCount(): Int {
            return presenter.getItemCount(status)
        }

        override fun getItemViewType(position: Int): Int {
            // The presenter's value becomes the view type, which onCreateViewHolder passes to the
            // ChallengeItemView constructor, so each distinct value gets its own pool of recycled
            // item views.
            return presenter.getEmptyViewVisibility(index = position, status = status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeViewHolder {
            return ChallengeViewHolder(ChallengeItemView(parent, viewType))
        }
    }
}
