/*
 * Shows the full list of actions, handing data, row rendering and click handling to an injected
 * presenter. onCreate injects the presenter, onResume attaches this fragment to it as the view and
 * onPause detaches it, so the presenter can only call back between those two points. The presenter
 * drives the screen through showList, showEmptyState, hideLoading, showError and openAction. The
 * inner adapter asks it for the count, view type and content of each row.
 */
package actions.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.actions.detail.ActionDetailFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject

class ActionAllFragment: ImagePickerFragment(), ActionsAllView {

    // Each lookup yields null when the view is missing or of another type
    private val emptyCard: MaterialCardView?
        get() = try {
            view?.findViewById<View>(R.id.actionsAllFragmentEmptyCard) as? MaterialCardView
        } catch (e: ClassCastException) {
            null
        }

    private val emptyState: EmptyStateView?
        get() = try {
            view?.findViewById<View>(R.id.actionsAllFragmentEmpty) as? EmptyStateView
        } catch (e: ClassCastException) {
            null
        }

    private val list: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.actionsAllFragmentList) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Filled by injection in onCreate; until then it is uninitialized and must be read through
     * presenter, which returns null instead of throwing.
     */
    @Inject lateinit var injectedPresenter: ActionsAllPresenter

    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.actionsAllFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Null before injection, so the adapter then reports 0 items and view type 0.
     */
    private val presenter: ActionsAllContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun hideLoading() {
        // Loading ends by redrawing every row, so rows created as skeletons rebind with the view
        // types the presenter now reports.
        list?.adapter?.notifyDataSetChanged()
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    /**
     * showList and showEmptyState are exact opposites: one of the empty card and the list is
     * shown, the other hidden.
     */
    override fun showList() {
        emptyCard?.hideView()
        list?.showView()
    }

    override fun showEmptyState() {
        emptyCard?.showView()
        list?.hideView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a host activity nothing is injected and the list stays empty.
        hostActivity?.di?.injectActionAllFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.actions_all_fragment, container, false)

    override fun onDestroy() {
        super.onDestroy()

        hostActivity?.showBottomNavigation()
    }

    override fun onPause() {
        super.onPause()

        // This pairs with attach in onResume.
        presenter?.detach()
    }

    override fun onResume() {
        super.onResume()

        presenter?.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is bound only when a host activity exists; it receives that activity and the
        // localized title.
        hostActivity?.let {
            headerView?.bind(it, localize(R.string.actionsAll))
        }

        emptyState?.apply {
            title = localize(R.string.noActionsYet)
            message = localize(R.string.actionsAllHere)
        }

        // Views are looked up on each access, so these calls do nothing when the layout lacks a
        // matching view; the divider also needs a context.
        list?.adapter = ActionAllAdapter()
        context?.let { list?.addItemDecoration(DividerDecoration(it)) }
    }

    override fun openAction(id: String) {
        val fragment = ActionDetailFragment.newInstance(id)
        // The detail fragment replaces this one with a horizontal transition under a fixed tag;
        // nothing happens without a host activity.
        hostActivity?.let {
            it.replaceFragment(fragment, "com.melmenex.myhealth.ui.actions.actionDetail", TransitionType.HORIZONTAL)
        }
    }

    inner class ActionAllAdapter: RecyclerView.Adapter<ActionAllViewHolder>() {

        /**
         * Every adapter callback forwards to the presenter, which owns the item data.
         */
        override fun getItemCount(): Int =
            presenter?.count ?: 0

        override fun getItemViewType(position: Int): Int =
            presenter?.getItemViewType(position) ?: 0

        override fun onBindViewHolder(holder: ActionAllViewHolder, position: Int) {
            presenter?.renderItem(holder, position)
            // The position is read when the click happens rather than captured at bind time, so a
            // row that has moved since binding reports its current position.
            holder.itemView.setOnClickListener { presenter?.onItemClick(holder.adapterPosition) }
            holder.itemView.setRippleForeground()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionAllViewHolder {
            // View type 1 is a loaded item, any other a skeleton placeholder
            val itemLayout = if (viewType == 1) R.layout.actions_all_item else R.layout.actions_all_item_skeleton
            val view = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)

            return ActionAllViewHolder(view)
        }
    }

    companion object
}
