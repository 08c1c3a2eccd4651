package app.messages

import app.messaging.ui.AddAttachmentItem
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter
import java.io.File

/**
 * Item clicks arrive through ItemClickPresenter for rows bound as ItemBinder<MessageListItem>.
 */
interface MessagesPresenter : Presenter<MessagesView>, ItemClickPresenter<ItemBinder<MessageListItem>> {
    fun loadMessages()
    fun sendMessage(message: String)
    fun selectAttachment(index: Int)
    /**
     * The index here and in selectAttachment is a position among the pending attachments, which
     * number attachmentCount.
     */
    fun bindAttachment(view: ItemBinder<AddAttachmentItem>, index: Int)
    fun clearDraft()
    fun setDraft(text: String)
    fun removeAttachment(key: String)
    val attachmentCount: Int
    fun openAttachmentPicker()
    /**
     * Both ids are nullable, so implementations must handle a null id.
     */
    fun deleteMessage(id: String?)
    fun markRead(id: String?)
    fun reload()
    fun openConversation(conversationId: String)
    fun getAvatarUrl(providerParticipantId: String): String?
    fun uploadFile(attachment: File)
}
