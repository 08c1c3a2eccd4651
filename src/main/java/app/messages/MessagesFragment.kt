/*
 * Displays one conversation and passes each user action to MessagesPresenterImpl, which calls back
 * through MessagesView to switch the input, the attachment strip, the header action and the send
 * button. Views are looked up on every access, so they are null before onCreateView and after the
 * view is gone, and calls made then do nothing. onCreate injects, onViewCreated attaches the
 * presenter and opens the channel or group named in the arguments, and onDestroyView detaches it.
 * Both adapters read counts and rows straight from the presenter, so every change to its lists
 * must be followed by showProgress, hideSending or attachItemTouchHelper.
 */
package app.messages

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.messaging.ui.AboutChannelFragment
import app.messaging.ui.AddAttachmentViewHolder
import app.messaging.ui.Member
import com.melmenex.myhealth.models.courier.NotificationDataMessagingBase
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.toNotificationData
import com.centivo.participant.R
import java.io.File
import javax.inject.Inject

/**
 * One conversation: a messaging channel (channelId) or the broadcasts of an individual group
 * (individualGroupId). Opened from the message inbox through newInstance.
 */
class MessagesFragment : ImagePickerFragment(), MessagesView {

    /**
     * Written by MessagesFragment_MembersInjector when onCreate runs the host's injection, and
     * read only through presenter, which checks that it is initialized.
     */
    @Inject
    lateinit var injectedPresenter: MessagesPresenterImpl

    /**
     * Also written during injection. onCreate passes it to setFileRoutines only when it has been
     * set.
     */
    @Inject
    lateinit var fileManager: FileManager

    /**
     * Null until injection has run, so callbacks arriving before inject are dropped.
     */
    private val presenter: MessagesPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Header title until the channel's own name arrives through showToast. A missing argument
     * gives an empty title.
     */
    private val name: String get() = arguments?.getString(NAME).orEmpty()
    /**
     * When both ids are present, onViewCreated selects the channel first. openConversation then
     * clears the channel id, so the group is the conversation left open.
     */
    private val channelId: String? get() = arguments?.getString(CHANNEL_ID)
    private val individualGroupId: String? get() = arguments?.getString(INDIVIDUAL_GROUP_ID)

    override val headerView: HeaderView?
        get() = view?.findViewById(R.id.messagesFragmentHeader)

    private val messageList: RecyclerView?
        get() = view?.findViewById(R.id.messagesFragmentMessages)

    private val attachmentList: RecyclerView?
        get() = view?.findViewById(R.id.messagesFragmentAttachments)

    private val archivedView: TextView?
        get() = view?.findViewById(R.id.messagesFragmentArchived)

    private val inputView: View?
        get() = view?.findViewById(R.id.messagesFragmentInput)

    private val textField: EditText?
        get() = view?.findViewById(R.id.messagesFragmentText)

    private val broadcastTitleField: EditText?
        get() = view?.findViewById(R.id.messagesFragmentBroadcastTitle)

    private val sendButton: Button?
        get() = view?.findViewById(R.id.messagesFragmentSend)

    private val attachButton: ImageButton?
        get() = view?.findViewById(R.id.messagesFragmentAttach)

    /** A message push names its channel; the open one is loaded again. */
    private val notificationReceiver = object : BroadcastReceiver() {
        // Pushes that are not messaging notifications, or that carry no channel id, are ignored.
        override fun onReceive(context: Context?, intent: Intent) {
            (intent.extras?.toNotificationData() as? NotificationDataMessagingBase)?.channelId?.let { presenter?.setDraft(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate. Without a host activity nothing is injected, and
        // every presenter call below is skipped.
        hostActivity?.di?.injectMessagesFragment(this)
        super.onCreate(savedInstanceState)
        if (::fileManager.isInitialized) setFileRoutines(fileManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.messages_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header action calls clearDraft, which builds the member list of the loaded channel
        // or group and opens AboutChannelFragment through showMessages.
        hostActivity?.let { activity ->
            headerView?.bind(activity, name, null) { presenter?.clearDraft() }
        }
        messageList?.apply {
            // The newest messages sit at the bottom; reaching the top asks for the older page.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply { stackFromEnd = true }
            adapter = MessagesAdapter()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // A negative dy is an upward scroll. reload fetches the next older page only
                    // while pageOffset + 100 is below totalPages, so repeated hits at the top stop
                    // once the last page is loaded.
                    if (dy < 0 && !recyclerView.canScrollVertically(-1)) presenter?.reload()
                }
            })
        }
        attachmentList?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = AttachmentsAdapter()
        }
        archivedView?.text = localize(R.string.messageChannelArchived)
        broadcastTitleField?.hint = localize(R.string.broadcastTitle)
        sendButton?.text = localize(R.string.send)
        sendButton?.setOnClickListener { presenter?.sendClicked() }
        attachButton?.setOnClickListener { presenter?.openAttachmentPicker() }
        // Each edit stores the whole text as the draft body through deleteMessage, which also
        // switches the send button through updateEmptyState.
        textField?.addTextChangedListener(textWatcher { presenter?.deleteMessage(it) })
        // The text becomes the next broadcast's title. It does not affect the send button.
        broadcastTitleField?.addTextChangedListener(textWatcher { presenter?.markRead(it) })

        // Tied to the view's lifetime: it is registered here and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(view.context).registerReceiver(notificationReceiver, IntentFilter("NotificationReceived"))
        // attach must come first, because it reads the user and individual ids that the fetches
        // started by selectChannel and openConversation send.
        presenter?.let { presenter ->
            presenter.attach(this)
            channelId?.let { presenter.selectChannel(it) }
            individualGroupId?.let { presenter.openConversation(it) }
        }
    }

    override fun onDestroyView() {
        // Unregisters the same receiver object, so later pushes no longer reach a detached
        // presenter.
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(notificationReceiver) }
        presenter?.detach()
        super.onDestroyView()
    }

    override fun onImageSelected(file: File) {
        presenter?.uploadFile(file)
    }

    /**
     * Only afterTextChanged forwards anything, and it passes the full text. A null Editable is
     * passed on as an empty string.
     */
    private fun textWatcher(onText: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
    }

    // MessagesView

    /** A channel is open: no broadcast title. */
    override fun showEmptyState() {
        broadcastTitleField?.hideView()
    }

    /** A broadcast group is open: its messages take a title. */
    override fun showError() {
        broadcastTitleField?.showView()
    }

    /** The channel lists its members: the header offers them. */
    override fun hideEmptyState() {
        headerView?.actionText = localize(R.string.aboutChannel)
    }

    /**
     * Called for channels that are not single-subscription and on every attach. The header then
     * shows no action.
     */
    override fun hideMessageList() {
        headerView?.actionText = null
    }

    /** Files are waiting to go with the next message. */
    override fun showSending() {
        attachmentList?.showView()
    }

    /**
     * Rebinds the pending attachment strip after a file is added or removed.
     */
    override fun hideSending() {
        attachmentList?.adapter?.notifyDataSetChanged()
    }

    /** No files are waiting. */
    override fun showAttachmentPicker() {
        attachmentList?.hideView()
    }

    /** The channel is archived: no input, a notice instead. */
    override fun clearInput() {
        inputView?.hideView()
    }

    /**
     * Shows the archived notice. It is paired with clearInput for archived channels.
     */
    override fun showMessageList() {
        archivedView?.showView()
    }

    /**
     * Called for channels that are not archived: the notice is hidden and the input shown.
     */
    override fun showTyping() {
        archivedView?.hideView()
        inputView?.showView()
    }

    /** No input, as for an archived channel. */
    override fun hideTyping() = clearInput()

    override fun scrollToBottom() {
        // An empty list does nothing. With the three placeholder rows it scrolls to position 2.
        val count = messageList?.adapter?.itemCount ?: 0
        if (count > 0) messageList?.scrollToPosition(count - 1)
    }

    override fun showMessages(conversationSid: String, messages: ArrayList<Member>) {
        // Reached from clearDraft with the channel or group name and its member list.
        hostActivity?.replaceFragment(AboutChannelFragment.newInstance(conversationSid, messages), transitionType = TransitionType.HORIZONTAL)
    }

    override fun setInputEnabled(enabled: Boolean) {
        // The send button is left alone. Outside the provider app, attach calls this with the
        // messaging setting.
        textField?.isEnabled = enabled
        attachButton?.isEnabled = enabled
    }

    /** An older page was put in front of the rows shown. */
    override fun attachItemTouchHelper(callback: DiffUtil.Callback) {
        // Only the rows that differ between the shown list and the prepended list are updated,
        // instead of every row being rebound.
        messageList?.adapter?.let { DiffUtil.calculateDiff(callback).dispatchUpdatesTo(it) }
    }

    /** A message was acknowledged; nothing on screen changes. */
    override fun hideProgress() = Unit

    /** The rows changed: rebinds the list. */
    override fun showProgress() {
        messageList?.adapter?.notifyDataSetChanged()
    }

    /** Opens an attachment at its download url. */
    override fun showAttachmentError(url: String, contentType: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), contentType))
        } catch (e: ActivityNotFoundException) {
            // No installed app can view this content type.
        }
    }

    /** Nothing to send: the send button is off. */
    override fun dismissKeyboard() {
        sendButton?.isEnabled = false
    }

    override fun enableSend() {
        sendButton?.isEnabled = true
    }

    /** A send started: the keyboard goes away. */
    override fun showRetry() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        textField?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /** The send ended: the send button is on again. */
    override fun hideRetry() = enableSend()

    override fun onMessageSent() {
        // Clearing the field fires the text watcher, so deleteMessage("") empties the presenter's
        // draft and, with no pending files, turns the send button off again.
        textField?.setText("")
    }

    override fun showConversationTitle() {
        // Clearing the field fires markRead with an empty title, so the presenter's broadcast
        // title is reset too.
        broadcastTitleField?.setText("")
    }

    override fun showSenderName(text: String) {
        // The presenter passes writeMessage for a channel and writeBroadcastMessage for a group.
        textField?.hint = text
    }

    /**
     * Example: photo.JPG gives the extension jpg. An unknown extension returns null, and
     * sendMessage then uploads the file as image/jpeg.
     */
    override fun uploadAttachment(file: File): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())

    /** Asks for a photo from the camera or the gallery. */
    override fun showUploadProgress() {
        showImagePicker()
    }

    /** The camera and gallery chooser closes by itself: nothing to hide. */
    override fun hideUploadProgress() = Unit

    /** The channel's own name replaces the one it was opened with. */
    override fun showToast(text: String) {
        headerView?.text = text
    }

    inner class MessagesAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        /**
         * Without a presenter the list is empty.
         */
        override fun getItemCount(): Int = presenter?.count ?: 0

        override fun getItemViewType(position: Int): Int = presenter?.getItemViewType(position) ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            // Types 0-2 are the loading rows of 3-5: time header, message, broadcast.
            val layout = when (viewType % 3) {
                0 -> R.layout.message_time_item
                1 -> R.layout.message_item
                else -> R.layout.message_broadcast_item
            }
            // The holder receives the presenter, which is null if injection never ran.
            return MessageViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false), presenter)
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            // Rows come from the presenter's items. An index beyond them binds nothing.
            presenter?.renderItem(holder, position)
        }
    }

    inner class AttachmentsAdapter : RecyclerView.Adapter<AddAttachmentViewHolder>() {
        override fun getItemCount(): Int = presenter?.getAttachmentCount() ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddAttachmentViewHolder =
            AddAttachmentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.attachment_to_add_item, parent, false))

        override fun onBindViewHolder(holder: AddAttachmentViewHolder, position: Int) {
            presenter?.bindAttachment(holder, position)
            // adapterPosition is read at click time, so the row's current place after earlier
            // removals is used. selectAttachment removes that file and rebinds the strip.
            holder.setOnRemoveListener { presenter?.selectAttachment(holder.adapterPosition) }
        }
    }

    companion object {
        private const val NAME = "name"
        private const val CHANNEL_ID = "channel-id"
        private const val INDIVIDUAL_GROUP_ID = "individual-group-id"

        /**
         * Null ids are stored as null and skipped by onViewCreated, so a caller passes one of the
         * two.
         */
        fun newInstance(name: String, channelId: String? = null, individualGroupId: String? = null) =
            MessagesFragment().apply {
                arguments = Bundle().apply {
                    putString(NAME, name)
                    putString(CHANNEL_ID, channelId)
                    putString(INDIVIDUAL_GROUP_ID, individualGroupId)
                }
            }
    }
}
