package com.melmenex.myhealth.ui.journal.edit

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import java.io.File
import zf.e_2

/**
 * Item clicks arrive through ItemClickPresenter with binders of JournalAttachment.
 */
interface JournalAttachmentsView : ItemClickPresenter<ItemBinder<JournalAttachment>> {

    /**
     * Removal is by id, which only Record attachments carry.
     */
    fun removeAttachment(attachmentId: String)
    fun addLocalAttachment(attachmentFile: File)
    fun setAttachmentDate(attachmentDate: e_2)
    fun captureImage()
    fun pickFromGallery()
    fun addAttachment(notes: String)
    fun saveEntry(view: JournalEntryView, notes: String)
    fun detach()
}
