/*
 * Shows nutrition history entries in a tab and leaves the list's contents and behaviour to an
 * injected presenter. The constructor inflates a layout that holds an empty-state view and a
 * RecyclerView. injectDependencies wires the adapter, the dividers and the swipe-to-delete helper,
 * then attaches the presenter. The adapter keeps no data and asks the presenter for the count, the
 * view types, the rendering and the clicks. The presenter calls back showEmptyView/hideEmptyView,
 * showList/hideList, refreshList and openItem, and openItem passes the entry on to any listener
 * set from outside.
 */
package com.melmenex.myhealth.ui.nutrition.history

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.nutrition.history.NutritionHistoryListPresenter
import app.nutrition.history.NutritionHistoryPresenter
import app.nutrition.history.NutritionHistoryView
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.TabContentsView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import events.AnalyticsEvent
import events.NutritionItemView

class NutritionHistoryListView : TabContentsView, NutritionHistoryView {

    private var onItemClickListener : ((AnalyticsEvent) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet)
      : super(context, attrs) {
        // Inflation must happen here, because the emptyStateView and recyclerView getters find
        // their views by id among this view's children.
        View.inflate(context, R.layout.nutrition_history_list_view, this)

        val p = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams = p
    }

    /**
     * Looked up on every access; null when the id is missing or the view is of another type, so
     * callers always use safe calls.
     */
    private val emptyStateView: EmptyStateView?
        get() = try {
            findViewById<View>(R.id.nutritionHistoryListViewEmpty) as? EmptyStateView
        } catch (e: ClassCastException) {
            null
        }

    override fun showEmptyView() {
        emptyStateView?.showView()
    }

    override fun hideEmptyView() {
        emptyStateView?.hideView()
    }

    override fun showList() {
        recyclerView?.showView()
    }

    override fun hideList() {
        recyclerView?.hideView()
    }

    /**
     * Invoked by the presenter after a row click; silently dropped if no listener has been set.
     */
    override fun openItem(item: AnalyticsEvent) {
        onItemClickListener?.invoke(item)
    }

    override fun showGenericError(errorContext: String) {
        // no default error reporting
    }

    fun setOnItemClickListener(listener: (AnalyticsEvent) -> Unit) {
        this.onItemClickListener = listener
    }

    // null until the presenter has been injected
    private val presenter: NutritionHistoryPresenter?
        get() : NutritionHistoryPresenter? = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override val internalName: String get() = NutritionHistoryListView::class.java.name

    /**
     * Rebinds all rows from the presenter; the adapter has no data of its own to update.
     */
    override fun refreshList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Must follow construction so the lookups find the inflated views. The component call is
     * expected to set injectedPresenter. If it does not, no adapter is set and attach never
     * happens.
     */
    fun injectDependencies(di: AppComponent) {
        di.injectNutritionHistoryListView(this)

        emptyStateView?.apply {
            val r = di.getLocalizer()
            title = r.localize(R.string.nutritionHistoryEmptyTitle)
            message = r.localize(R.string.nutritionHistoryEmptyMessage)
        }

        // The presenter is attached only after the adapter is in place, so any refresh or
        // show/hide it issues while attaching reaches a wired list. It is still attached if the
        // RecyclerView cannot be found.
        presenter?.let { presenter ->
            recyclerView?.let { rv ->
                rv.adapter = HistoryAdapter(context, presenter)
                rv.layoutManager = LinearLayoutManager(context)
                rv.addItemDecoration(DividerDecoration(context))

                // adapterPosition is read when the swipe happens. A swipe is allowed only for rows
                // the presenter reports as items through isItem; with no presenter the answer is
                // false.
                val swipeToDeleteCallback = SwipeToDeleteCallback(
                    context = rv.context,
                    canSwipe = { it -> this@NutritionHistoryListView.presenter?.isItem(it.adapterPosition) == true },
                    onDelete = { it -> this@NutritionHistoryListView.presenter?.itemDeleted(it.adapterPosition) }
                )

                val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
                itemTouchHelper.attachToRecyclerView(rv)
            }

            presenter.attach(this)
        }
    }

    /**
     * Stored and forwarded to the presenter. A value set before injection is kept here but never
     * sent to it afterwards.
     */
    var filter : String = ""
        set(value) {
            field = value
            presenter?.filter(value)
        }

    /**
     * Set by the DI component; other code reads it only through the presenter getter, which checks
     * isInitialized.
     */
    lateinit var injectedPresenter: NutritionHistoryListPresenter

    private val recyclerView : RecyclerView?
        get() = try {
            findViewById<View>(R.id.nutritionHistoryListViewItems) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    inner class HistoryAdapter(
        private val context: Context,
        private val presenter: NutritionHistoryPresenter
      ) : RecyclerView.Adapter<ItemViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position)
        }

        override fun getItemCount(): Int = presenter.count

        /**
         * View type 0 creates NutritionItemView with an extra true argument; any other value uses
         * the default constructor.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = when (viewType) {
                0 ->
                    NutritionItemView(context, true)
                else ->
                    NutritionItemView(context)
            }

            // Full list width, height wrapped to the row content.
            view.layoutParams =
              ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            presenter.renderItem(holder.view, position)

            // holder.adapterPosition is read when the click happens, not when the row is bound.
            // The presenter therefore gets the row's index at click time, even if rows moved since
            // binding.
            holder.itemView.setOnClickListener { presenter.onItemClick(holder.adapterPosition) }
        }
    }

    /**
     * Exposes the row as NutritionItemView, so renderItem gets it without a cast.
     */
    class ItemViewHolder(val view: NutritionItemView) : RecyclerView.ViewHolder(view)
}
