package com.melmenex.myhealth.ui.journal.edit

import com.melmenex.myhealth.ui.base.ConfirmDialogHost
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import app.common.data.SelectOption
import org.threeten.bp.LocalDateTime

/**
 * Implementers must also supply the ConfirmDialogHost, ErrorHandler and InternalNameProvider
 * members.
 */
interface JournalEntryView : ConfirmDialogHost, ErrorHandler, InternalNameProvider {
    fun close()
    fun setNotes(notes: String)
    fun disableDeleteButton()
    fun showImagePicker()
    fun enableDeleteButton()
    fun setDatetime(date: LocalDateTime)
    fun setGroups(groups: List<SelectOption<String>>)
    /**
     * position is the index of the clicked record; only that item is redrawn, the list itself
     * is not replaced.
     */
    fun refreshAttachmentAt(position: Int)
    fun refreshAttachments()
    fun setBusy(isBusy: Boolean)
    fun setSaveEnabled(enabled: Boolean)
    fun setGroupId(groupId: String)
}
