/*
 * Drives a screen that creates, edits or deletes one journal entry and its image attachments. It
 * also serves as the attachment list's data source. attach records whether an entry id was given.
 * It then loads the journal groups and, for an existing entry, the entry itself. The view's
 * setters update the fields datetime, groupId, notes and items, and re-evaluate the save button
 * after each change. Saving first posts or patches the entry. Then updateAttachments deletes the
 * records marked for deletion, uploads the local files and closes the view.
 */
package com.melmenex.myhealth.ui.journal.edit

import app.ui.list.ItemBinder
import app.api.CareDbApi
import com.melmenex.myhealth.models.JsonApiPatchData
import com.melmenex.myhealth.models.PatchModel
import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.addIfUpdated
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.JournalEntry
import com.melmenex.myhealth.models.caredb.JournalGroup
import com.melmenex.myhealth.models.caredb.PostJournalEntry
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.ui.journal.edit.JournalAttachment.Add as AddAttachment
import com.melmenex.myhealth.ui.journal.edit.JournalAttachment.Local as LocalAttachment
import com.melmenex.myhealth.ui.journal.edit.JournalAttachment.Record as RecordAttachment
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import kotlinx.coroutines.launch
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.data.DataManager
import org.threeten.bp.LocalDateTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import app.common.data.SelectOption
import app.time.Clock
import java.io.File

class JournalEditPresenter(
    private val fileRoutines: FileManager,
    private val tardis: Clock,
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) :
    BasePresenter<JournalEntryView>(dataManager, i18n, dispatcher), JournalAttachmentsView {

    private var entryId: String? = null
    /**
     * Remembers the id of an entry this presenter already posted, so a second save after an
     * attachment failure goes straight to attachments instead of posting another entry.
     */
    private var createdEntryId: String? = null
    private val journalRepository: CareDbApi = dataManager.sessionStore.careDbApi
    /**
     * Server copy of an existing entry, used as the baseline for patches and for change detection;
     * it stays null until fetchJournalEntry succeeds, and until then updateJournalEntry and
     * hasUnsavedChanges return early.
     */
    private var entry: JournalEntry? = null
    /**
     * Whichever of the two concurrent fetches finishes last pushes groupId to the view, because
     * the group picker needs its options before a selection can be shown.
     */
    private var groupsLoaded = false
    /**
     * Once attach or fetchJournalEntry has run, position 0 holds the AddAttachment tile, and list
     * positions match adapter positions.
     */
    private var items: List<JournalAttachment> = listOf()
    private var datetime = tardis.now(true)
    /**
     * Default group for a new entry; "1" maps to the meal icon in groupIconRes.
     */
    private var groupId = "1"
    private var notes = ""

    /**
     * Processes attachments one at a time, awaiting each call. The first failure stops the loop,
     * shows an error and leaves the view open with earlier operations already applied. Only a full
     * pass closes the view.
     */
    private suspend fun updateAttachments(id: String) {
        try {
            for (location in items) {
                when (location) {
                    is RecordAttachment -> {
                        if (location.deleted) {
                            // delete the attachment record
                            journalRepository.deleteJournalAttachment(location.id).await()
                        }
                    }
                    is LocalAttachment -> {
                        // create a new attachment record for our local file
                        val documentId = prefs.individualId
                        // The document is keyed by the user's individual id and the entry id, with
                        // a key derived from the file by the file manager.
                        dataManager.replaceDocumentAsync(documentId, id,
                            fileRoutines.getFileKey(location.file),
                            location.file,
                            fileRoutines).await()
                    }
                    is AddAttachment -> {}
                }
            }
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalAttachmentsUpdate))
            return
        }
        // All done, close the view
        view?.close()
    }

    /**
     * Sends a JSON:API patch containing only the fields that differ from the fetched entry. For
     * example, if only the notes changed from "a" to "b", a single "/text" patch is sent. The time
     * is compared as a server-formatted string, so a changed local zone format could also count as
     * a change.
     */
    private suspend fun updateJournalEntry() {
        val entry = this.entry ?: return
        val id = entryId ?: return
        val patches = arrayListOf<PatchModel>()
        val entryTime = datetime.formatServerDateTimeInZone(tardis)
        patches.addIfUpdated(entry.time, entryTime, "/time")
        patches.addIfUpdated(entry.groupId, groupId, "/group-id")
        patches.addIfUpdated(entry.text, notes, "/text")
        // Don't bother contacting the back end if there are no patches
        if (patches.isEmpty()) {
            // Attachments alone may have changed, so they are still processed even when the entry
            // itself is unchanged.
            launch {
                updateAttachments(id)
            }
            return
        }
        val patchData = JsonApiPatchData("journal-entries", patches, id)
        val request = UpdateRequest(patchData)
        try {
            // Send the updates to the back end
            journalRepository.updateJournalEntry(id, request).await()
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalEntryUpdate))
            return
        }

        // Upload attachments
        launch {
            updateAttachments(id)
        }
    }

    /**
     * Posts a new entry, built from the current fields, for the signed-in individual, then hands
     * its new id to updateAttachments.
     */
    private suspend fun createJournalEntry() {
        val createdId = createdEntryId
        if (createdId != null) {
            launch {
                updateAttachments(createdId)
            }
            return
        }
        val entry = PostJournalEntry(
            groupId, prefs.individualId, notes,
            datetime.formatServerDateTimeInZone(tardis))
        val request = PostRequest(PostRecord("journal-entries", entry))
        val response = try {
            journalRepository.createJournalEntry(request).await()
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalEntryCreate))
            return
        }

        // Stored before the attachments are uploaded, so it survives an attachment failure and a
        // retry skips the post.
        createdEntryId = response.data.id
        launch {
            updateAttachments(response.data.id)
        }
    }

    /**
     * Both the failure path and the success path clear the secondary loading state and the confirm
     * dialog before continuing.
     */
    private suspend fun deleteJournalEntry() {
        val id = entryId ?: return
        try {
            val deletion: Deferred<Unit> =
                journalRepository.deleteJournalEntry(id)
            // Wait for the result
            deletion.await()
        } catch (e: Throwable) {
            view?.setLoading2(false)
            view?.dismissConfirmDialog()
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalEntryDelete))
            return
        }
        view?.setLoading2(false)
        view?.dismissConfirmDialog()
        view?.close()
    }

    /**
     * Copies each field into presenter state and pushes it to the view. entry is assigned last, so
     * hasUnsavedChanges keeps returning false while the view's setters echo these values back.
     */
    private suspend fun fetchJournalEntry(id: String) {
        val detail = try {
            journalRepository.getJournalEntryAsync(id).await()
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalEntry))
            return
        }
        val attributes = detail.data.attributes
        datetime = attributes.time.parseServerDateTimeToLocal(tardis)
        view?.setDatetime(datetime)
        groupId = attributes.groupId
        if (groupsLoaded) {
            view?.setGroupId(groupId)
        }
        notes = attributes.text
        view?.setNotes(notes)
        // Server attachments without a thumbnail are dropped. For example, three attachments of
        // which two have thumbnails give items of size 3, counting the leading AddAttachment.
        items = listOf(AddAttachment()) + attributes.attachments.mapNotNull {
            it.thumbnail?.let { thumbnail ->
                RecordAttachment(thumbnail, id = it.id)
            }
        }
        view?.refreshAttachments()
        entry = attributes
    }

    /**
     * Maps known group ids to icons; any other id, including "4", falls back to the default
     * journal icon.
     */
    private fun groupIconRes(groupId: String): Int {
        return when (groupId) {
            "1" -> R.drawable.ic_ico_meal
            "2" -> R.drawable.ic_ico_exercise
            "3" -> R.drawable.ic_ico_note
            "5" -> R.drawable.ic_ico_gratitude
            else -> R.drawable.ic_ico_journal_default
        }
    }

    /**
     * Only groups whose share level is exactly "private" get a subtitle; every other level gets
     * none.
     */
    private fun privacyLabel(group: JournalGroup): String? {
        if (group.shareLevel == "private") return localize(R.string.journalEntryTypePrivateToYou)
        return null
    }

    private suspend fun fetchJournalGroups() {
        val list = try {
            journalRepository.getJournalGroups().await()
        } catch (e: Throwable) {
            recordEvent(ApiError(e))
            view?.setBusy(false)
            view?.showGenericError(localize(R.string.genericErrorContextJournalGroups))
            return
        }
        // Each group becomes a picker option of name, optional privacy subtitle, icon and id.
        val groups = list.data.map {
            SelectOption(
                it.attributes.name,
                privacyLabel(it.attributes),
                groupIconRes(it.id),
                it.id)
        }
        groupsLoaded = true
        view?.setGroups(groups)
        view?.setGroupId(groupId)
    }

    /**
     * A new entry may be saved once it has non-empty notes or at least one picked local file.
     */
    private fun isNewEntryValid(): Boolean {
        var result = notes.isNotEmpty()
        if (!result) {
            result = items.any { it is LocalAttachment }
        }
        return result
    }

    /**
     * Reports a change when time, group or text differs from the server copy, when a local file
     * was added, or when a stored attachment was marked deleted.
     */
    private fun hasUnsavedChanges(): Boolean {
        val entry = entry ?: return false
        return (entry.time != datetime.formatServerDateTimeInZone(tardis)
            || entry.groupId != groupId
            || entry.text != notes
            || items.any { item -> (item is LocalAttachment) || (item is RecordAttachment && item.deleted) })
    }

    private fun updateSaveButton() {
        // New entries are judged by content validity, existing ones by whether anything changed.
        view?.setSaveEnabled(if (entryId == null) isNewEntryValid() else hasUnsavedChanges())
    }

    /**
     * The entry id decides the mode for the whole session. The group fetch and the entry fetch run
     * as separate coroutines, so either may finish first.
     */
    override fun attach(view: JournalEntryView, entryId: String?) {
        super.attach(view)
        this.entryId = entryId
        view.setSaveEnabled(false)
        groupsLoaded = false
        launch { fetchJournalGroups() }
        if (entryId != null) {
            view.enableDeleteButton()
            launch { fetchJournalEntry(entryId) }
        } else {
            // A new entry starts with only the add tile and the clock's current time.
            val items = listOf(AddAttachment())
            this.items = items
            view.setDatetime(datetime)
            view.refreshAttachments()
            view.disableDeleteButton()
        }
    }

    /**
     * Every attachment row uses the same layout; the item type is told apart inside the binder.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override val count: Int get() {
        return items.count()
    }

    override fun setGroupId(value: String) {
        this.groupId = value
        updateSaveButton()
    }

    /**
     * Busy stays on until an error handler clears it or updateAttachments closes the view.
     */
    override fun saveClicked() {
        view?.setBusy(true)
        if (entryId == null) {
            launch { createJournalEntry() }
        } else {
            launch { updateJournalEntry() }
        }
    }

    override fun deleteClicked() {
        view?.showConfirmDialog(
            localize(R.string.pleaseConfirm),
            localize(R.string.confirmDeleteJournalEntry)
        ) {
            // Runs only when the user confirms the dialog.
            view?.setLoading2(true)
            launch { deleteJournalEntry() }
        }
    }

    override fun addLocalAttachment(file: File) {
        items = items + LocalAttachment(file)
        view?.refreshAttachments()
        updateSaveButton()
    }

    /**
     * Positions outside the list are ignored. A local file is removed outright because nothing was
     * uploaded for it, while a stored attachment stays in place, flagged, until the next save
     * deletes it on the server.
     */
    override fun onItemClick(position: Int) {
        when (val item = items.getOrNull(position)) {
            is AddAttachment -> {
                view?.showImagePicker()
            }
            is LocalAttachment -> {
                // Builds a new list rather than mutating, since items is a read-only List.
                items = mutableListOf<JournalAttachment>().apply { addAll(items); removeAt(position) }
                view?.refreshAttachments()
            }
            is RecordAttachment -> {
                item.deleted = true
                view?.refreshAttachmentAt(position)
            }
            null -> {}
        }
        updateSaveButton()
    }

    override fun setDatetime(localDatetime: LocalDateTime) {
        datetime = localDatetime
        updateSaveButton()
    }

    override fun setNotes(value: String) {
        notes = value
        updateSaveButton()
    }

    /**
     * Binds by the given position only; adapterPosition is not consulted, and an out-of-range
     * position leaves the row unbound.
     */
    override fun renderItem(view: ItemBinder<JournalAttachment>, position: Int, adapterPosition: () -> Int) {
        val item = items.getOrNull(position)
        if (item != null) {
            view.setItem(item)
        }
    }
}
