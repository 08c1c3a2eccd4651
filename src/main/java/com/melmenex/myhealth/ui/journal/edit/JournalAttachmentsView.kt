package com.melmenex.myhealth.ui.journal.edit

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import java.io.File
import org.threeten.bp.LocalDateTime

/**
 * Item clicks arrive through ItemClickPresenter with binders of JournalAttachment.
 */
interface JournalAttachmentsView : ItemClickPresenter<ItemBinder<JournalAttachment>> {

    /**
     * notes is the text of the notes field. Attachments are removed through onItemClick, not here.
     */
    fun setNotes(notes: String)
    fun addLocalAttachment(attachmentFile: File)
    fun setDatetime(datetime: LocalDateTime)
    fun deleteClicked()
    fun saveClicked()
    fun setGroupId(groupId: String)
    fun attach(view: JournalEntryView, entryId: String?)
    fun detach()
}
