/*
 * Hosts the test results screen: it inflates a header, a results list and an empty-state card, and
 * acts as the view that an injected TestResultsPresenterImpl drives. The presenter is injected in
 * onCreate, attached in onResume and detached in onPause. The inner adapter asks it for row count,
 * view type and binding, while the presenter toggles the list and empty card and requests
 * refreshes.
 */
package testresults

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import navigation.Navigator

class TestResultsFragment : ImagePickerFragment(), TestResultsView {

    /**
     * This is set by the injection call in onCreate; until then attachedPresenter is null and the
     * adapter shows no rows.
     */
    lateinit var injectedPresenter: TestResultsPresenterImpl

    /**
     * Null until injection has run, so every caller, including lifecycle hooks and the adapter,
     * uses safe calls and falls back to doing nothing or reporting zero rows.
     */
    val attachedPresenter: TestResultsPresenter?
        get() = if (::injectedPresenter.isInitialized) {
            injectedPresenter
        } else null

    /**
     * Views are looked up on each call rather than cached; before onCreateView or after the view
     * is destroyed, view is null and each show or hide below does nothing.
     */
    private fun emptyCardView(): MaterialCardView? =
        view?.findViewById<View>(R.id.testResultsFragmentEmptyCard) as? MaterialCardView

    private fun emptyStateView(): EmptyStateView? =
        view?.findViewById<View>(R.id.testResultsFragmentEmpty) as? EmptyStateView

    private fun resultsList(): RecyclerView? =
        view?.findViewById<View>(R.id.testResultsFragmentList) as? RecyclerView

    override fun hideEmptyState() {
        emptyCardView()?.hideView()
    }

    override fun onResume() {
        super.onResume()
        // Attaching starts a new fetch in the presenter, so results reload on every resume, not
        // only the first.
        attachedPresenter?.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.testResults))
        }
        resultsList()?.apply {
            adapter = TestResultsAdapter()
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        emptyStateView()?.apply {
            title = localize(R.string.testResultsEmptyTitle)
            message = localize(R.string.testResultsEmptyDetails)
        }
    }

    override val headerView: HeaderView?
        get() = view?.findViewById<View>(R.id.testResultsFragmentHeader) as? HeaderView

    /**
     * A full refresh is used because the presenter replaces its whole list and every row's view
     * type changes at once, from skeleton to result.
     */
    override fun refreshResults() {
        resultsList()?.adapter?.notifyDataSetChanged()
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no host activity, injection is skipped and the screen stays without a presenter.
        hostActivity?.di?.injectTestResultsFragment(this)
    }

    override fun showResults() {
        resultsList()?.showView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.test_results_fragment, container, false)

    override fun hideResults() {
        resultsList()?.hideView()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        // A request aimed at this screen has now arrived, so it is cleared on the host activity;
        // requests for other targets are left in place.
        when (request.target) {
            Navigator.NavigationTarget.TestResults -> {
                hostActivity?.clearActiveNavigatorRequest()
            }
            else -> {}
        }
    }

    override fun showEmptyState() {
        emptyCardView()?.showView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the attach in onResume.
        attachedPresenter?.detach()
    }

    inner class TestResultsAdapter : RecyclerView.Adapter<TestResultsItemViewHolder>() {
        override fun onBindViewHolder(holder: TestResultsItemViewHolder, position: Int) {
            attachedPresenter?.renderItem(holder, position)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            type: Int
        ): TestResultsItemViewHolder {
            // Type 0 is what the presenter reports while showing placeholders, and the fallback
            // when there is no presenter, so it gives skeleton rows; any other type gives a real
            // result row.
            return TestResultsItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        when (type) {
                            0 -> R.layout.test_results_item_skeleton
                            else -> R.layout.test_results_list_item
                        },
                        parent,
                        false,
                    )
            )
        }

        override fun getItemCount(): Int {
            return attachedPresenter?.count ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            return attachedPresenter?.getItemViewType(position) ?: 0
        }
    }
}
