package app.todos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.todo.TodoItemView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import javax.inject.Inject
import navigation.Navigator
import todo.TodoDetailsFragment

class TodosFragment : ImagePickerFragment(), TodosView {
    
    class ItemViewHolder(val view : TodoItemView) : RecyclerView.ViewHolder(view)

    class TodosAdapter(private val completed : Boolean, private val presenter: TodosPresenter) :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            presenter.bindItem(completed, holder.view, position)
            holder.view.setOnClickListener {
                presenter.onItemChecked(completed, holder.adapterPosition)
            }
            holder.view.setOnCheckChangedListener { checked ->
                if (checked) {
                    presenter.onItemClicked(holder.adapterPosition)
                }
                else {
                    presenter.onItemUnchecked(holder.adapterPosition)
                }
            }
        }

        override fun getItemCount(): Int = presenter.getCount(completed)

        /**
         * The presenter returns 0 while its first load is pending, when placeholder rows are
         * shown, and 1 afterwards, whatever the position.
         */
        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(TodoItemView(parent, viewType))
        }

    }

    /**
     * Filled by injectTodosFragment in onCreate. Reading it earlier throws, so every use goes through
     * findPresenter.
     */
    @Inject
    lateinit var injectedPresenter: TodosPresenter

    // Null until injection has happened.
    private fun findPresenter(): TodosPresenter? =
        if (this::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each getter looks its view up again on every read and gives null before onCreateView or
     * after the view is gone, so every caller uses safe calls.
     */
    private val addButton: ImageButton?
        get() = view?.findViewById(R.id.todosFragmentAdd)

    private val currentList : RecyclerView?
        get() = view?.findViewById(R.id.todosFragmentCurrentList)

    private val currentEmptyState: EmptyStateView?
        get() = view?.findViewById(R.id.todosFragmentCurrentEmpty)

    private val completedSection: SectionView?
        get() = view?.findViewById(R.id.todosFragmentCompleted)

    override val headerView: HeaderView?
        get() = view?.findViewById(R.id.todosFragmentHeader)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // This must run before onResume attaches the view. If hostActivity or di is null, the presenter
        // stays unset and every presenter call is skipped.
        hostActivity?.di?.injectTodosFragment(this)
    }

    override fun onResume() {
        super.onResume()
        
        // Attaching makes the presenter redraw at once and start a new fetch, so the list reloads
        // each time the screen resumes.
        findPresenter()?.attach(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.todos_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is bound only when a host activity exists; its sort action asks the presenter
        // for the sort dialog.
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.todos), localize(R.string.sort)) {
                findPresenter()?.onSortRequested()
            }
        }

        addButton?.setOnClickListener {
            findPresenter()?.onAddClicked()
        }

        // Adapters are set only when the presenter was injected; without it, both lists stay
        // without adapters.
        findPresenter()?.let { presenter ->
            currentList?.apply {
                adapter = TodosAdapter(false, presenter)
                addItemDecoration(DividerDecoration(context))
                layoutManager = LinearLayoutManager(context)
            }

            completedSection?.apply {
                title = localize(R.string.completed)
                noDataTitle = localize(R.string.noCompletedTodos)
                setListAdapter(TodosAdapter(true, presenter))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        
        findPresenter()?.detach()
    }

    /**
     * The dialog needs an activity and does nothing without one. Picking an option passes its
     * index to the presenter, which stores it as the sort order and fetches again.
     */
    override fun showSortOptions(options: Array<String>, selected : Int) {
        activity?.let { activity ->
            AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, selected) { dialog, which ->
                    findPresenter()?.onSortSelected(which)
                    dialog.dismiss()
                }.setTitle(localize(R.string.sortBy))
                .create()
                .show()
        }
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        when (request.target) {
            Navigator.NavigationTarget.Todos -> {
                hostActivity?.clearActiveNavigatorRequest()
                
                request.id?.let { id ->
                    openTodo(id)
                }
            }
            else -> {}
        }
    }

    /**
     * Opens the details screen with no entry id, while openTodo passes the id through newInstance.
     */
    override fun openCreate() {
        activity?.let { activity ->
            activity.replaceFragment(TodoDetailsFragment())
        }
    }

    override fun showErrorMessage(message: String, action: (() -> Unit)?) {
        showSnackbar(message, action)
    }

    /**
     * showEmpty and showContent toggle between the open list and its empty state; the completed
     * section is not changed by either.
     */
    override fun showEmpty() {
        currentList?.hideView()
        currentEmptyState?.showView()
    }

    override fun showContent() {
        currentList?.showView()
        currentEmptyState?.hideView()
    }

    override fun openTodo(entryId: String) {
        activity?.let { activity ->
            activity.replaceFragment(TodoDetailsFragment.newInstance(entryId))
        }
    }

    /**
     * Redraws both lists in full; updateItem instead redraws one row.
     */
    override fun refresh() {
        currentList?.adapter?.notifyDataSetChanged()
        completedSection?.refreshList()
    }

    /**
     * position indexes the list that completed names: the done list when true, the open list when
     * false.
     */
    override fun updateItem(completed: Boolean, position: Int) {
        if (completed) {
            completedSection?.refreshItem(position)
        }
        else {
            currentList?.adapter?.notifyItemChanged(position)
        }
    }
}
