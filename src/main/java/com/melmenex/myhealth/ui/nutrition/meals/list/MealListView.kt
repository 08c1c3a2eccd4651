/*
 * Shows a list of meals in a RecyclerView with an empty-state panel, and hands data, row
 * rendering, clicks, swipe deletes and search to an injected presenter. Nothing is wired until
 * injectDependencies runs. It injects the presenter, localizes the empty-state text, installs the
 * adapter, layout manager, divider and swipe helper, then attaches this view to the presenter. The
 * presenter calls back through the view-interface methods to refresh rows, switch between list and
 * empty state, and open a chosen meal through the listener the host sets.
 */
package com.melmenex.myhealth.ui.nutrition.meals.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.centivo.participant.R
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.TabContentsView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import app.di.AppComponent
import events.AnalyticsEvent
import events.NutritionItemView
import javax.inject.Inject
import app.meal.MealListContract
import app.meal.MealListPresenter
import app.meal.MealListView2

class MealListView constructor(context: Context, attrs: AttributeSet) : TabContentsView(context, attrs), MealListView2 {
    private var onItemClickListener: ((AnalyticsEvent) -> Unit)? = null
    /**
     * Every assignment, even of the same value, starts a presenter search; before injection the
     * presenter is null and the value is only stored.
     */
    var filter: String = ""
        set(value) {
            field = value
            presenter?.search(value)
        }

    /**
     * Looked up on each access; yields null when the view is missing or is not an EmptyStateView.
     */
    private val emptyStateView: EmptyStateView?
        get() = try {
            findViewById<View>(R.id.mealListViewEmpty) as? EmptyStateView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Null until injection fills injectedPresenter, so calls made before then do nothing instead
     * of throwing UninitializedPropertyAccessException.
     */
    private val presenter: MealListContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    @Inject
    lateinit var injectedPresenter: MealListPresenter

    private val recyclerView: RecyclerView?
        get() = try {
            findViewById<View>(R.id.mealListViewMeals) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    init {
        // inflate adds the layout as a child of this view, which is what lets the findViewById
        // lookups above find their ids.
        inflate(context, R.layout.meal_list_view, this)

        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun notifyDataChanged() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun showList() {
        emptyStateView?.hideView()
    }

    override fun showEmptyState() {
        emptyStateView?.showView()
    }

    fun injectDependencies(di: AppComponent) {
        di.injectMealListView(this)

        emptyStateView?.let {
            val localizer = di.getLocalizer()

            it.title = localizer.localize(R.string.nutritionMealsEmptyTitle)
            it.message = localizer.localize(R.string.nutritionMealsEmptyMessage)
        }

        // Without a presenter no adapter is set and attach is skipped, so the list stays blank.
        val presenter = presenter ?: return

        recyclerView?.let {
            it.adapter = MealListAdapter(context, presenter)
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(DividerDecoration(context))

            // Both lambdas read the presenter and the holder's adapter position when the swipe
            // happens: the first reports whether the row is a meal item, the second forwards the
            // deletion.
            val callback = SwipeToDeleteCallback(
                    context,
                    { this@MealListView.presenter?.isMealItem(it.adapterPosition) ?: false },
                    { this@MealListView.presenter?.itemDeleted(it.adapterPosition) }
            )

            ItemTouchHelper(callback).attachToRecyclerView(it)
        }

        // Attaching last means the presenter's first callbacks reach an adapter that is already
        // installed.
        presenter.attach(this)
    }

    override val internalName: String get() = MealListView::class.java.name

    /**
     * Shows the RecyclerView; showEmptyMessage below hides it again.
     */
    override fun updateProgressVisibility() {
        recyclerView?.showView()
    }

    override fun showEmptyMessage() {
        recyclerView?.hideView()
    }

    fun setOnItemClickListener(listener: (AnalyticsEvent) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Forwards the presenter's event to the host listener; if none has been set, the click is
     * dropped.
     */
    override fun openMeal(search: AnalyticsEvent) {
        onItemClickListener?.invoke(search)
    }

    override fun showGenericError(errorContext: String) {
    }

    class MealViewHolder(val mealView: NutritionItemView) : RecyclerView.ViewHolder(mealView)

    /**
     * Row count, view types and binding all come from the presenter, so its data changes appear
     * only after notifyDataChanged.
     */
    inner class MealListAdapter(private val context: Context, private val presenter: MealListContract) : RecyclerView.Adapter<MealViewHolder>() {
        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

        override fun getItemCount(): Int = presenter.count

        override fun onBindViewHolder(holder: MealViewHolder, position: Int) {
            presenter.renderItem(holder.mealView, position)

            // The position is read at click time, not at bind time, so a row moved by a deletion
            // reports its current index.
            holder.itemView.setOnClickListener {
                presenter.onItemClick(holder.adapterPosition)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealViewHolder {
            // View type 0 builds the item view with the extra true argument; any other type uses
            // the default constructor.
            val mealView =
                if (viewType == 0) NutritionItemView(context, true)
                else NutritionItemView(context)

            mealView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            return MealViewHolder(mealView)
        }
    }
}
