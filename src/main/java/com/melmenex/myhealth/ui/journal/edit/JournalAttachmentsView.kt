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
     * Removal is by id, which only Record attachments carry.
     */
    fun removeAttachment(attachmentId: String)
    fun addLocalAttachment(attachmentFile: File)
    fun setAttachmentDate(attachmentDate: LocalDateTime)
    fun deleteClicked()
    fun saveClicked()
    fun addAttachment(notes: String)
    fun attach(view: JournalEntryView, entryId: String?)
    fun detach()
}
