/*
 * Presenter for a screen that creates, edits or deletes one to-do entry through the CareDb API.
 * View callbacks update the editable fields (text, notes, due date, done flag) kept here.
 * onViewAttached either resets those fields for a new entry or launches a fetch that fills them
 * from the server record. On Save it creates when no record is loaded, otherwise it patches only
 * the changed fields; deletion runs from the confirm dialog's dismissal. Each request shows
 * loading, closes the screen on success, and on failure shows a localized message and records an
 * ApiError event.
 */
package todo

import app.api.CareDbApi
import app.data.DataManager
import app.time.Clock
import com.melmenex.myhealth.models.JsonApiPatchData
import com.melmenex.myhealth.models.PatchModel
import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.addIfUpdated
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.atTardisTime
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

class TodoDetailsPresenterImpl(private val tardis: Clock,
                            dataManager: DataManager,
                            i18n: Localizer,
                            dispatcher: CoroutineDispatcher) : BasePresenter<TodoDetailsView>(dataManager, i18n, dispatcher), TodoDetailsPresenter {

    private val apiService: CareDbApi = dataManager.sessionStore.careDbApi

    /**
     * The loaded server record; null means a new entry, which makes Save create and makes update
     * and delete return early.
     */
    private var todoEntry: Record<com.melmenex.myhealth.models.caredb.TodoEntry>? = null
    private var dueDate: LocalDate? = null
    /**
     * Holds whether the calendar accepts dueDate as a valid due date; the view always receives its
     * negation as the overdue flag.
     */
    private var dueDateSet: Boolean = false
    private var done: Boolean = false
    private var text: String = ""
    private var notes: String = ""
    private var providerNotes: String = ""

    private suspend fun createTodoEntry() {

        view?.showLoading()

        // Stays null when no due date was picked or atTardisTime yields null, and is then posted
        // as a null due time.
        val dueTime: String? = dueDate?.let { date ->
            date.atTardisTime(tardis)?.formatServerDateTimeInZone(tardis)
        }

        // The argument order is due time, the individual id from prefs, notes, text and provider
        // notes.
        val postTodoEntry = com.melmenex.myhealth.models.caredb.PostTodoEntry(dueTime, prefs.individualId, notes, text, providerNotes)

        val request = PostRequest(PostRecord("todo-entries", postTodoEntry))

        runCatching {
            apiService.createTodoEntry(request).await()
        }.onSuccess {
            finishLoading()
        }.onFailure {
            showError(localize(R.string.somethingWentWrongCreatingTodo))
            recordEvent(ApiError(it))
        }

    }

    private suspend fun deleteTodoEntry() {

        // With no loaded record there is nothing to delete, so it returns before any loading
        // indicator appears.
        val id = todoEntry?.id ?: return

        view?.showLoading()

        runCatching {
            apiService.deleteTodoEntry(id).await()
        }.onSuccess {
            // The confirm dialog is dismissed on both success and failure before the result is
            // shown.
            view?.dismissDialog()
            finishLoading()
        }.onFailure {
            view?.dismissDialog()
            showError(localize(R.string.somethingWentWrongDeletingTodo))
            recordEvent(ApiError(it))
        }

    }

    /**
     * Shared success path for create, update and delete: the spinner is hidden and the screen is
     * closed.
     */
    private fun finishLoading() {
        view?.apply {
            hideLoading()
            closeScreen()
        }
    }

    private suspend fun fetchTodoEntry(todoEntryId: String) {

        runCatching {
            apiService.getTodoEntry(todoEntryId).await()
        }.onSuccess { response ->
            todoEntry = response.data
            // The record is stored first, so a later Save goes to update and compares edits
            // against these attributes.
            showTodoEntry(response.data.attributes)
        }.onFailure {
            // On failure the error is shown. Without a loaded entry the screen closes, so Save
            // cannot create a new entry.
            showError(localize(R.string.somethingWentWrongUpdatingTodo))
            if (todoEntry == null) view?.closeScreen()
            recordEvent(ApiError(it))
        }

    }

    private fun showTodoEntry(todoEntry: com.melmenex.myhealth.models.caredb.TodoEntry) {
        view?.run {
            showCompletedCheckbox()
            showDeleteButton()
        }

        text = todoEntry.text
        notes = todoEntry.notes ?: ""
        providerNotes = todoEntry.providerNotes

        // Clearing first means an entry whose due time is missing or fails to parse ends with no
        // date; a parsed date goes through onDueDateChanged, which sets both fields.
        dueDate = null;dueDateSet = false
        todoEntry.dueTime?.let { dueTime ->
            val date = dueTime.parseDateTimeInZoneOrNull(tardis)?.toLocalDate()
            date?.let { d ->
                view?.setDueDate(d)
                onDueDateChanged(d)
            }
        }
        done = todoEntry.done

        view?.run {
            setText(text)
            // When no date was parsed, dueDateSet is false, so the view is told the date is
            // overdue.
            setDueDateOverdue(!dueDateSet)
            setNotes(notes)
            setInstructions(providerNotes)
            setCompleted(done)
        }
    }

    private fun showError(message: String) {
        view?.run {
            hideLoading()
            showMessage(message)
        }
    }

    private suspend fun updateTodoEntry() {

        val id = todoEntry?.id ?: return

        val changes = ArrayList<PatchModel>()

        // Each addIfUpdated call gets the stored attribute, the edited value and the JSON patch
        // path for that field.
        todoEntry?.attributes?.let { attr ->

            changes.addIfUpdated(attr.done, done, "/done")
            changes.addIfUpdated(attr.notes, notes, "/notes")
            changes.addIfUpdated(attr.text, text, "/text")

            // When dueDate is null, no /due-time entry is added, so an existing due time is left
            // as it is.
            dueDate?.let { dueDate ->

                val dueTime = dueDate.atTardisTime(tardis).formatServerDateTimeInZone(tardis)

                changes.addIfUpdated(attr.dueTime, dueTime, "/due-time")

            }
        }

        // If nothing was added, the screen closes without sending a request.
        if (changes.isEmpty()) {
            view?.closeScreen()
            return
        }

        val updateRequest = UpdateRequest(JsonApiPatchData("todo-entries", changes, id))

        view?.showLoading()
        runCatching {
            apiService.updateTodoEntry(updateRequest, id).await()
        }.onSuccess {
            finishLoading()
        }.onFailure {
            showError(localize(R.string.somethingWentWrongUpdatingTodo))
            recordEvent(ApiError(it))
        }
    }

    override fun onCompletedChanged(done: Boolean) {
        this.done = done
    }

    override fun onDialogDismissed() {
        // Deletion is tied to the confirm dialog from onDeleteClicked; the dialog is dismissed
        // again once the request finishes.
        launch {
            deleteTodoEntry()
        }
    }

    override fun onDueDateChanged(date: LocalDate) {
        dueDate = date
        // For example, if the calendar rejects the picked date, dueDateSet becomes false and the
        // view marks the date overdue.
        dueDateSet = tardis.calendar().isValidDueDate(date)
        view?.setDueDateOverdue(!dueDateSet)
    }

    override fun onNotesChanged(notes: String) {
        this.notes = notes
    }

    override fun onSaveClicked() {
        // A record is present only after fetchTodoEntry succeeds, which decides between create and
        // update.
        if (todoEntry == null) {
            launch {
                createTodoEntry()
            }
        } else {
            launch {
                updateTodoEntry()
            }
        }
    }

    override fun onTextChanged(text: String) {
        this.text = text
    }

    override fun onViewAttached(view: TodoDetailsView, extra: String?) {
        super.attach(view)
        // A null or empty extra means a new entry; any other value is used as the id of the entry
        // to fetch.
        if (extra.isNullOrEmpty()) {

            text = "";notes = "";dueDate = null;dueDateSet = false;done = false
            view.run {
                hideCompletedCheckbox()
                hideDeleteButton()

                setText(text)
                setDueDate(dueDate)
                setDueDateOverdue(!dueDateSet)
                setNotes(notes)
                setInstructions(providerNotes)
                setCompleted(done)
            }
        } else {

            // The fetch runs in a coroutine, so the fields and view are filled only after the
            // response arrives.
            launch { fetchTodoEntry(extra) }

        }
    }

    override fun onDeleteClicked() {
        // This only asks for confirmation; the delete request is sent from onDialogDismissed.
        view?.showConfirmDialog(
                title = localize(R.string.pleaseConfirm),
                message = localize(R.string.confirmDeleteTodo))
    }

}
