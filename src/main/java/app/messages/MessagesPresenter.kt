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
    fun selectAttachment(position: Int)
    /**
     * The index here and in selectAttachment is a position among the pending attachments, which
     * number getAttachmentCount().
     */
    fun bindAttachment(view: ItemBinder<AddAttachmentItem>, position: Int)
    fun clearDraft()
    fun setDraft(channelId: String)
    fun removeAttachment(key: String)
    fun getAttachmentCount(): Int
    fun openAttachmentPicker()
    fun deleteMessage(message: String)
    fun markRead(title: String)
    fun reload()
    fun openConversation(id: String)
    /**
     * MessagesPresenterImpl returns null on the first request for an id and starts a fetch. Later
     * calls return the stored url, or an empty string until one arrives.
     */
    fun getPhoto(id: String): String?
    fun uploadFile(file: File)

    fun sendClicked()

    fun selectChannel(id: String)

    fun attachmentClicked(id: String)
}
