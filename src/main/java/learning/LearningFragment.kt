/*
 * Shows the learning article list, while the presenter owns the data and decisions. The fragment
 * is injected in onCreate, sets up the header, empty-state text and adapter in onViewCreated, and
 * attaches to the presenter on resume. The presenter then calls back through LearningView to
 * switch between the list and the empty card, refresh rows, report errors and open links. The
 * adapter asks the presenter for the count, view type and row content, and routes clicks back to
 * it.
 */
package learning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.openUrl
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject
import navigation.Navigator

class LearningFragment : ImagePickerFragment(), LearningView {

    @Inject
    lateinit var presenter: LearningPresenter

    /**
     * These getters query the current view each time, so they return null before onCreateView and
     * after the view is destroyed, which is why every use is null-safe.
     */
    private val articleList: RecyclerView?
        get() = view?.findViewById<View>(R.id.learningFragmentArticles) as? RecyclerView

    private val emptyState: EmptyStateView?
        get() = view?.findViewById<View>(R.id.learningFragmentEmpty) as? EmptyStateView

    private val emptyCard: MaterialCardView?
        get() = view?.findViewById<View>(R.id.learningFragmentEmptyCard) as? MaterialCardView

    override val headerView: HeaderView? get() =
        view?.findViewById<View>(R.id.learningFragmentHeader) as? HeaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onResume, because attach reads the lateinit
        // presenter.
        hostActivity?.di?.injectLearningFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.learning_fragment, container, false)
    }

    /**
     * This toggles the empty card rather than the EmptyStateView, whose text is set in
     * onViewCreated.
     */
    override fun showEmptyState() {
        emptyCard?.showView()
        articleList?.hideView()
    }

    override fun onResume() {
        super.onResume()
        // Paired with detach in onDestroyView(), so the presenter only drives this view while attached.
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.learning))
        }
        emptyState?.apply {
            title = localize(R.string.noArticles)
            message = localize(R.string.contentSharedWithYouWillBeDisplayedHere)
        }
        articleList?.apply {
            adapter = ArticleAdapter()
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Keeps no data of its own; every answer comes from the presenter.
     */
    inner class ArticleAdapter() : RecyclerView.Adapter<ArticleItemViewHolder>() {

        override fun onBindViewHolder(holder: ArticleItemViewHolder, position: Int) {
            presenter.renderItem(holder, position)
            // The click passes the position seen at bind time; refreshArticles rebinds all rows,
            // so it is renewed whenever the data changes.
            holder.itemView.setOnClickListener { presenter.onItemClick(position) }
        }

        override fun getItemCount(): Int {
            return presenter.count
        }

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleItemViewHolder {
            // View type 1 shows the loading skeleton
            val layoutId = if (viewType == 1) R.layout.article_item_skeleton else R.layout.article_item
            val view =
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ArticleItemViewHolder(view)
        }
    }

    override fun refreshArticles() {
        // Rebinds every row and rereads the count and view types from the presenter.
        articleList?.adapter?.notifyDataSetChanged()
    }

    override fun showError(message: String) {
        // The snackbar action asks the presenter to retry.
        showSnackbar(message) {
            presenter.retry()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        when (request.target) {
            // A request aimed at this screen is already fulfilled once it is shown, so it is
            // cleared from the host.
            Navigator.NavigationTarget.Learning -> hostActivity?.clearActiveNavigatorRequest()
            else -> {}
        }
    }

    override fun openContentUrl(contentUrl: String) {
        hostActivity?.openUrl(contentUrl)
    }

    override fun showArticles() {
        emptyCard?.hideView()
        articleList?.showView()
    }

}
