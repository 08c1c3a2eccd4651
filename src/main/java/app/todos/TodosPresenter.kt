package app.todos

import app.ui.list.ItemBinder
import app.todo.TodoItem
import com.melmenex.myhealth.ui.base.Presenter
import app.data.DataManager
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.JsonApiPatchData
import com.melmenex.myhealth.models.PatchModel
import com.melmenex.myhealth.models.PatchModelBoolean
import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.TodoEntry
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import kotlinx.coroutines.launch
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

interface TodosPresenterContract : Presenter<TodosView> {
    fun onItemChecked(completed: Boolean, position: Int)
    fun onItemUnchecked(position: Int)
    fun onAddClicked()
    fun getItemViewType(position: Int): Int
    fun onItemClicked(position: Int)
    fun getCount(completed: Boolean): Int
    fun onSortSelected(which: Int)
    fun bindItem(completed: Boolean, binder: ItemBinder<TodoItem>, position: Int)
    fun onSortRequested()
}

class TodosPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<TodosView>(dataManager, i18n, dispatcher), TodosPresenterContract {

    /**
     * The API object is read once, when the presenter is built.
     */
    private val todoApi = dataManager.sessionStore.careDbApi

    // Placeholder rows shown until the first load completes
    private val openItems = arrayListOf(
        TodoItem(text = "                 "),
        TodoItem(text = "      "),
        TodoItem(text = "          "),
    )

    private val doneItems = ArrayList<TodoItem>()

    /**
     * Each pair holds the sort key sent to the API and its label; sortOrder indexes this list, so
     * 0 sends "-due-time" and 1 sends "-created-at".
     */
    private val sortOptions = listOf(
        "-due-time" to localize(R.string.sortByDueDateDescending),
        "-created-at" to localize(R.string.sortByCreatedAtDescending),
    )

    private var sortOrder = 0

    /**
     * Set to false by the first fetch result, success or failure, and never set back to true.
     * Later fetches keep the old rows on screen and leave them usable.
     */
    private var loading = true

    private fun toEntryItem(entry: Record<TodoEntry>): TodoItem {
        val dueDate = entry.attributes.dueTime?.let { it.parseDateTimeInZoneOrNull(tardis)?.toLocalDate() }
        return TodoItem(
            id = entry.id,
            text = entry.attributes.text,
            done = entry.attributes.done,
            isPastDue = !entry.attributes.done && dueDate != null && dueDate.isBefore(tardis.today()),
            notes = entry.attributes.notes,
            dueDate = dueDate?.formatDate(format = DateFormat.DateMediumNoYear, locale = localeInfo.instance),
            carePlanName = entry.attributes.carePlan?.title,
            providerNotes = entry.attributes.providerNotes,
        )
    }

    /**
     * Returns the stored list itself, so changes made through it change the presenter's state.
     */
    private fun entriesFor(done: Boolean): MutableList<TodoItem> =
        if (done) doneItems else openItems

    private suspend fun fetchTodoEntries() {
        val participantId = prefs.individualId
        // If sortOrder is outside sortOptions, the default sort is sent.
        val sort = sortOptions.getOrNull(sortOrder)?.first
        val result = runCatching {
            todoApi.getTodoEntriesAsync(individualId = participantId, includeDone = true, sort = sort ?: "-due-time").await()
        }
        // Both lists are cleared and rebuilt in response order, which follows the requested sort.
        // Placeholders disappear here.
        result.onSuccess {
            loading = false
            openItems.clear()
            doneItems.clear()
            for (entry in it.data) {
                val items = if (entry.attributes.done) doneItems else openItems
                items.add(toEntryItem(entry))
            }
            updateView()
        }
        // On failure, the open list is hidden behind its empty state even if earlier rows exist.
        // The error offers a retry that runs the same fetch again.
        result.onFailure {
            loading = false
            view?.showEmpty()
            view?.showErrorMessage(
                message = localize(R.string.somethingWentWrongLoadingTodos),
                action = { launch { fetchTodoEntries() } })
            recordEvent(ApiError(it))
        }
    }

    /**
     * The patch changes only the /done attribute of the entry with this id.
     */
    private suspend fun setTodoDone(id: String, done: Boolean) {
        view?.refresh()
        val patches: ArrayList<PatchModel> = arrayListOf(
            PatchModelBoolean(path = "/done", value = done)
        )
        val requestBody = UpdateRequest(
            data = JsonApiPatchData(
                type = "todo-entries",
                attributes = patches,
                id = id
            )
        )
        val result = runCatching {
            todoApi.updateTodoEntry(requestBody, id).await()
        }
        // On success, nothing is moved locally: a full refetch places the item in the right list.
        result.onSuccess {
            launch { fetchTodoEntries() }
        }
        result.onFailure {
            // After a failure the item is still in the list for its old state, found by id because
            // positions may have shifted. Example: a failed mark-as-done looks in openItems.
            val items = entriesFor(!done)
            val index = items.indexOfFirst { item -> item.id == id }
            if (index >= 0) {
                items[index].isLoading = false
                view?.updateItem(!done, index)
            }
            view?.showErrorMessage(
                if (done) localize(R.string.somethingWentWrongMarkingTodoAsComplete)
                else localize(R.string.somethingWentWrongMarkingTodoAsIncomplete)
            )
            recordEvent(ApiError(it))
        }
    }

    override fun attach(view: TodosView) {
        super.attach(view)
        // Redraws before fetching, so placeholders or the last loaded rows appear at once.
        updateView()
        launch { fetchTodoEntries() }
    }

    override fun getCount(done: Boolean) = entriesFor(done).size

    override fun bindItem(done: Boolean, view: ItemBinder<TodoItem>, position: Int) {
        entriesFor(done).getOrNull(position)?.let { view.setItem(it) }
    }

    override fun getItemViewType(position: Int) =
        if (loading) 0 else 1

    private fun updateView() {
        view?.run {
            refresh()
            if (openItems.isEmpty()) {
                showEmpty()
            } else {
                showContent()
            }
        }
    }

    /**
     * The isLoading check stops a second patch while the first is still pending; done items are
     * skipped because only open items are marked done here.
     */
    override fun onItemClicked(position: Int) {
        if (loading) return
        openItems.getOrNull(position)?.let { todo ->
            if (!todo.isLoading && !todo.done) {
                todo.isLoading = true
                view?.updateItem(false, position)
                launch { setTodoDone(todo.id, true) }
            }
        }
    }

    /**
     * Opens details for an item in either list; it is blocked only while the first load is
     * pending.
     */
    override fun onItemChecked(done: Boolean, position: Int) {
        if (loading) return
        entriesFor(done).getOrNull(position)?.let { todo ->
            view?.openTodo(todo.id)
        }
    }

    /**
     * Mirrors onItemClicked for the done list: it marks a done item not done.
     */
    override fun onItemUnchecked(position: Int) {
        if (loading) return
        doneItems.getOrNull(position)?.let { todo ->
            if (!todo.isLoading && todo.done) {
                todo.isLoading = true
                view?.updateItem(true, position)
                launch { setTodoDone(todo.id, false) }
            }
        }
    }

    override fun onSortRequested() {
        view?.showSortOptions(sortOptions.map { it.second }.toTypedArray(), sortOrder)
    }

    /**
     * The index is stored unchecked; fetchTodoEntries uses the default sort for a value out of
     * range.
     */
    override fun onSortSelected(sortOrder: Int) {
        this.sortOrder = sortOrder
        launch { fetchTodoEntries() }
    }

    override fun onAddClicked() {
        view?.openCreate()
    }

}
