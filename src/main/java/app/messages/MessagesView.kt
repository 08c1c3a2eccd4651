package app.messages

import app.messaging.ui.Member
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import java.io.File
import java.io.IOException

interface MessagesView : InternalNameProvider, ErrorHandler {
    fun showEmptyState()
    fun hideEmptyState()
    fun showSending()
    fun hideSending()
    fun clearInput()
    /**
     * The list must be an ArrayList; other List types are not accepted.
     */
    fun showMessages(conversationSid: String, messages: ArrayList<Member>)
    fun setInputEnabled(enabled: Boolean)
    fun scrollToBottom()
    fun showTyping()
    fun hideTyping()
    /**
     * Nullable, so the view must also handle a null helper.
     */
    fun attachItemTouchHelper(attachmentItemTouchHelper: androidx.recyclerview.widget.h.b?)
    fun hideProgress()
    fun hideMessageList()
    fun showAttachmentPicker()
    fun showAttachmentError(title: String, message: String)
    fun dismissKeyboard()
    fun showRetry()
    fun hideRetry()
    fun showMessageList()
    fun showProgress()
    fun showSenderName(name: String?)
    @Throws(IOException::class)
    fun uploadAttachment(attachment: File): String
    fun showUploadProgress()
    fun hideUploadProgress()
    fun showToast(message: String)
    fun showConversationTitle()
}
