/*
 * Shows the help center screen: a header, a feedback card and a list of popular help topics, all
 * driven by an injected HelpCenterPresenter. The presenter is injected in onCreate, attached in
 * onResume and detached in onPause, so it only pushes updates while the screen is resumed. Through
 * the HelpCenterView methods the presenter shows or hides the list and card, refreshes rows and
 * opens URLs. The inner adapter takes its row count, view types and rendering from the same
 * presenter, which owns the topic list.
 */
package helpcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.openInDefaultBrowser
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject

class HelpCenterFragment: ImagePickerFragment(), HelpCenterView {
    @Inject
    lateinit var presenter: HelpCenterPresenter

    // Views are looked up on each access; a missing or differently typed view yields null
    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.helpCenterFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    private val popularTopicsList: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.helpCenterFragmentPopularTopics) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }
    private val popularTopicsTitle: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.helpCenterFragmentPopularTopicsTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    private val feedbackCard: MaterialCardView?
        get() = try {
            view?.findViewById<View>(R.id.helpCenterFragmentSendFeedbackCard) as? MaterialCardView
        } catch (e: ClassCastException) {
            null
        }
    private val feedbackTitle: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.helpCenterFragmentSendFeedbackTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen before onResume attaches the presenter; with no host activity
        // the lateinit presenter stays unset.
        hostActivity?.di?.injectHelpCenterFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.help_center_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let {
            // The header is bound only when a host activity is available.
            headerView?.bind(it, localize(R.string.helpCenterButton))
        }

        feedbackTitle?.text = localize(R.string.sendFeedback)
        // Clicks go to the presenter, which asks this view to open the feedback dialog.
        feedbackCard?.setOnClickListener {
            presenter.onFeedbackRequested()
        }
        popularTopicsTitle?.text = localize(R.string.popularTopicsTitle)
        // The adapter keeps no data of its own; every row query is forwarded to the presenter.
        popularTopicsList?.adapter = HelpDocAdapter()
        context?.let {
            popularTopicsList?.addItemDecoration(DividerDecoration(it))
        }
    }

    override fun onResume() {
        super.onResume()

        // Each attach starts a fresh help-doc load and reapplies the feedback feature toggle.
        presenter.attach(this)
    }

    override fun onPause() {
        super.onPause()

        presenter.detach()
    }

    override fun refreshPopularTopics() {
        // A full refresh is used because the presenter replaces the whole topic list on each
        // successful load.
        popularTopicsList?.adapter?.notifyDataSetChanged()
    }

    override fun showPopularTopics() {
        popularTopicsList?.showView()
    }

    override fun showFeedbackCard() {
        feedbackCard?.showView()
    }

    override fun hidePopularTopics() {
        popularTopicsList?.hideView()
    }

    override fun hideFeedbackCard() {
        feedbackCard?.hideView()
    }

    override fun openUrl(url: String) {
        // Does nothing while the fragment is not attached to an activity.
        activity?.let {
            it.openInDefaultBrowser(url)
        }
    }

    inner class HelpDocAdapter : RecyclerView.Adapter<HelpDocViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpDocViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.help_center_list_item, parent, false)
            return HelpDocViewHolder(view)
        }

        override fun getItemCount() = presenter.count

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: HelpDocViewHolder, position: Int) {
            presenter.renderItem(holder, position)
            holder.itemView.setOnClickListener {
                // Reads the position at click time rather than the position captured at bind, so
                // rows that moved since binding still map to the right doc; NO_POSITION (-1) is
                // ignored by the presenter's bounds check.
                presenter.onItemClicked(holder.adapterPosition)
            }
        }
    }
}
