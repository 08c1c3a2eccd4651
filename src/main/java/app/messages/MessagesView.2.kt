package app.messages

import androidx.recyclerview.widget.DiffUtil
import app.messaging.ui.Member
import com.melmenex.myhealth.ui.base.ErrorHandler
import java.io.File

interface MessagesView : ErrorHandler {

    fun enableSend()

    fun onMessageSent()

    fun showConversationTitle()

    fun showToast(text: String)

    fun showProgress()

    fun hideProgress()

    fun showMessages(name: String, members: List<Member>)

    fun showError()

    fun showEmptyState()

    fun hideEmptyState()

    fun showMessageList()

    fun hideMessageList()

    fun clearInput()

    fun showSending()

    fun hideSending()

    /**
     * MessagesPresenter2 uses the returned string as the upload's MIME type, and uses image/jpeg
     * when it is null.
     */
    fun uploadAttachment(file: File): String?

    fun attachItemTouchHelper(callback: DiffUtil.Callback)

    fun showUploadProgress()

    fun showAttachmentPicker()

    /**
     * Receives the download url and content type of the attachment the user opened.
     */
    fun showAttachmentError(url: String, contentType: String)

    fun showSenderName(text: String)

    fun scrollToBottom()

    fun showTyping()

    fun showRetry()

    fun setInputEnabled(enabled: Boolean)

    fun dismissKeyboard()
}
