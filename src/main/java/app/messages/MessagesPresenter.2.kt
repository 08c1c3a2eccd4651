package app.messages

import app.messaging.ui.AddAttachmentItem
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import app.ui.list.ItemPresenter
import com.melmenex.myhealth.ui.base.Presenter
import java.io.File

interface MessagesPresenter : Presenter<MessagesView>, ItemPresenter<MessageListItem>, ItemClickPresenter {

    fun bindItem(
        view: ItemBinder<MessageListItem>,
        index: Int,
        sizeProvider: () -> Int
    )

    fun setDraft(channelId: String)

    fun openConversation(id: String)

    fun sendClicked()

    fun clearDraft()

    fun deleteMessage(message: String)

    fun markRead(title: String)

    fun selectChannel(id: String)

    fun openAttachmentPicker()

    fun selectAttachment(position: Int)

    fun attachmentClicked(id: String)

    fun uploadFile(file: File)

    fun reload()

    /**
     * MessagesPresenter2 returns null on the first request for an id and starts a fetch. Later
     * calls return the stored url, or an empty string until one arrives.
     */
    fun getPhoto(id: String): String?

    fun getItemViewType(position: Int): Int

    fun getAttachmentCount(): Int

    fun bindAttachment(
        view: ItemBinder<AddAttachmentItem>,
        position: Int
    )
}
