/*
 * Declares the calls a messages screen answers, on top of InternalNameProvider and ErrorHandler.
 * Most are paired show/hide toggles for the empty state, sending, typing, progress, retry, upload
 * progress and the message list.
 */
package app.messages

import androidx.recyclerview.widget.DiffUtil
import app.messaging.ui.Member
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import java.io.File

interface MessagesView : InternalNameProvider, ErrorHandler {
    fun showEmptyState()
    fun hideEmptyState()
    fun showSending()
    fun hideSending()
    fun clearInput()
    /**
     * Receives the conversation sid together with the members as a mutable ArrayList.
     */
    fun showMessages(conversationSid: String, messages: ArrayList<Member>)
    fun setInputEnabled(enabled: Boolean)
    fun scrollToBottom()
    fun showTyping()
    fun hideTyping()
    fun attachItemTouchHelper(callback: DiffUtil.Callback)
    fun hideProgress()
    fun hideMessageList()
    fun showAttachmentPicker()
    fun showAttachmentError(url: String, contentType: String)
    fun dismissKeyboard()
    fun showRetry()
    fun hideRetry()
    fun showMessageList()
    fun showProgress()
    fun showSenderName(text: String)
    /**
     * MessagesPresenterImpl uses the returned string as the upload's MIME type, and uses image/jpeg
     * when it is null.
     */
    fun uploadAttachment(file: File): String?
    fun showUploadProgress()
    fun hideUploadProgress()
    fun showToast(text: String)
    fun showConversationTitle()

    fun enableSend()

    fun onMessageSent()

    /**
     * Takes no argument, unlike showAttachmentError, which gets the url and content type of the
     * attachment.
     */
    fun showError()
}
