/*
 * Runs a messages screen for either one messaging channel or one broadcast group; selectChannel
 * and openConversation each clear the other's id, so at most one is set. Messages are fetched a
 * page at a time by pageOffset: the first page replaces items, and each older page requested by
 * reload is put in front of them and handed to the view as a DiffUtil callback. Rows are grouped
 * by local calendar day, and each day opens with a Time row. Draft text, broadcast title and
 * pending files stay in fields until sendClicked posts them; after a successful send they are
 * cleared and the list is fetched again from offset 0. attach must run first, because it loads the
 * userId and individualId that requests and sender checks read.
 */
package app.messages

import androidx.recyclerview.widget.DiffUtil
import app.data.DataManager
import logging.Logger
import app.messaging.ui.AddAttachmentItem
import app.messaging.ui.AttachmentItem
import app.messaging.ui.Member
import app.prefs.PrefKey
import app.time.Clock
import app.time.DateFormat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.individualgroups.IndividualGroup
import com.melmenex.myhealth.models.messaging.Message
import com.melmenex.myhealth.models.messaging.MessageAckRequest
import com.melmenex.myhealth.models.messaging.MessageAttachment
import com.melmenex.myhealth.models.messaging.MessagingChannel
import com.melmenex.myhealth.models.messaging.Multicast
import com.melmenex.myhealth.models.messaging.PatchMessage
import com.melmenex.myhealth.models.messaging.PostMessage
import com.melmenex.myhealth.models.messaging.createBroadcastMessage
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.concatTokens
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatFullName
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.formatServerDateTime
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.File
import java.util.TreeMap

class MessagesPresenterImpl(
    private val buildInfo: BuildInfo,
    private val tardis: Clock,
    private val localeInfo: LocaleInfo,
    private val dataManager: DataManager,
    private val fileRoutines: FileManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher,
) : BasePresenter<MessagesView>(dataManager, i18n, dispatcher), MessagesPresenter {

    /**
     * Offset of the most recently requested page, moved in steps of MessagesPageSize by reload and
     * stepped back by one page when a fetch fails.
     */
    private var pageOffset = 0
    /**
     * True from selecting a conversation until the first response for it arrives, whether it
     * succeeds or fails. getItemViewType reads it to pick placeholder row types.
     */
    private var isLoading = false
    private var channelId: String? = null
    private var broadcastId: String? = null
    private var individualGroup: IndividualGroup? = null
    private var channel: MessagingChannel? = null
    /**
     * Read once when the presenter is built, not again for each request.
     */
    private var api = dataManager.sessionStore.courierApi
    private var individualId = ""
    private var userId = ""
    /**
     * Filled by buildMessageItems so attachmentClicked can resolve an id to its attachment. It is
     * cleared only when a different channel is selected.
     */
    private val attachmentsById = HashMap<String, MessageAttachment>()
    /**
     * Files picked for the next message, in picking order; bindAttachment and selectAttachment use
     * positions in this list.
     */
    private val pendingFiles = ArrayList<AddAttachmentItem>()
    private var items: List<MessageListItem> = emptyList()
    private var messageText = ""
    private var broadcastTitle = ""
    /**
     * An empty string marks a photo fetch already launched, so getPhoto does not launch it twice.
     * A failed fetch leaves the empty entry in place.
     */
    private val photoUrls = HashMap<String, String>()
    /**
     * Set from meta.pageTotal of the first page of a channel or broadcast group. reload compares
     * offsets against it.
     */
    private var totalPages = 0

    /**
     * With reset the paging restarts at offset 0. Only the id that is set gets a fetch; with
     * neither set nothing is launched.
     */
    private fun fetchMessages(reset: Boolean) {
        if (reset) pageOffset = 0
        channelId?.let { id ->
            launch { fetchChannelMessages(id) }
        }
        broadcastId?.let { id ->
            launch { fetchBroadcastMessages(id) }
        }
    }

    /**
     * On success the URL is cached under the requested id and the view's showProgress is called. A
     * failure is only recorded; the empty marker stays.
     */
    private suspend fun fetchPhoto(id: String) {
        val individualId = prefs.individualId
        val response = runCatching {
            api.getChannelProfile(channelId.orEmpty(), individualId, id).await()
        }
        response
            .onSuccess {
                photoUrls[id] = it.data.attributes.photo
                view?.showProgress()
            }
            .onFailure { e -> recordEvent(ApiError(e)) }
    }

    /**
     * The local day string is compared with tardis.today() and the day before it, both in the same
     * ServerDate format. For example, a message from the day before today is labelled with the
     * yesterday string and its local time, through the dateAtTime template. Older days use the
     * full localized date.
     */
    private fun formatMessageTime(createdAt: String): String {
        val locale = localeInfo.instance
        val time = parseServerDateTimeToLocal(createdAt, tardis)
        val day = formatServerDateTime(time, DateFormat.ServerDate)
        val today = tardis.today()
        val yesterday = today.minusDays(1)
        val isToday = day == formatServerDate(today, DateFormat.ServerDate)
        val isYesterday = day == formatServerDate(yesterday, DateFormat.ServerDate)
        val date = when {
            isToday -> localize(R.string.today)
            isYesterday -> localize(R.string.yesterday)
            else -> formatDateTime(time, DateFormat.DateFull, locale)
        }
        val time2 = formatDateTime(time, DateFormat.Time, locale)
        return localize(
            R.string.dateAtTime,
            mapOf(
                "date" to date,
                "time" to time2
            )
        )
    }

    /**
     * Uses the same ServerDate format that formatMessageTime compares, so a message is grouped
     * under the same day its label names.
     */
    private fun formatDayKey(createdAt: String): String {
        val time = parseServerDateTimeToLocal(createdAt, tardis)
        return formatServerDateTime(time, DateFormat.ServerDate)
    }

    /**
     * Called after each change to the draft text or the pending files; text and files both empty
     * is the only case that dismisses the keyboard.
     */
    private fun updateEmptyState() {
        if (messageText.isEmpty() && pendingFiles.isEmpty()) {
            view?.dismissKeyboard()
        } else {
            view?.enableSend()
        }
    }

    /**
     * The title and text are cleared only after the multicast request succeeds. On failure both
     * are kept, so the same broadcast can be sent again.
     */
    private suspend fun sendBroadcastMessage(groupId: String) {
        view?.dismissKeyboard()
        view?.showRetry()
        val response = runCatching {
            val data = createBroadcastMessage(groupId, broadcastTitle, messageText)
            api.createMulticast(data).await()
        }
        response
            .onSuccess {
                broadcastTitle = ""
                messageText = ""
                view?.enableSend()
                view?.onMessageSent()
                view?.showConversationTitle()
                fetchMessages(true)
            }
            .onFailure { e ->
                view?.enableSend()
                view?.showGenericError(localize(R.string.genericErrorContextSendMessage))
                recordEvent(ApiError(e))
            }
    }

    private suspend fun sendMessage(channelId: String) {
        view?.dismissKeyboard()
        view?.showRetry()
        // An empty text becomes a single space before the post; if the request then fails, the
        // field keeps that space.
        if (messageText.isEmpty()) messageText = " "
        val response = runCatching {
            val data =
                PostMessage(individualId, channelId, messageText, pendingFiles.isNotEmpty())
            val record = PostRecord("messaging-messages", data)
            val request = PostRequest(record)
            // The message is created first because its returned id is the target of every upload.
            // Uploads run one at a time in list order, and any failure skips straight to onFailure
            // with pendingFiles kept.
            val response = api.createMessage(request).await()
            for (file in pendingFiles) {
                // If no view is attached the call yields null and the type falls back to
                // image/jpeg.
                val mimeType = view?.uploadAttachment(file.imageFile) ?: "image/jpeg"
                dataManager.uploadDocumentAsync(
                    individualId,
                    response.data.id,
                    mimeType,
                    file.imageFile,
                    fileRoutines
                ).await()
            }
            // The follow-up patch is sent only when files were uploaded.
            if (pendingFiles.isNotEmpty()) {
                val attributes = PatchMessage(individualId, false)
                val record = Record(attributes, response.data.id, "messaging-messages")
                api.updateMessage(response.data.id, PatchRequest(record)).await()
            }
            // These steps sit inside runCatching, so the draft and files are cleared only after
            // every request above has succeeded.
            messageText = ""
            pendingFiles.clear()
            view?.showAttachmentPicker()
            view?.enableSend()
            view?.onMessageSent()
            view?.showConversationTitle()
            fetchMessages(true)
        }
        response.onFailure { e ->
            view?.enableSend()
            view?.showGenericError(localize(R.string.genericErrorContextSendMessage))
            recordEvent(ApiError(e))
        }
    }

    /**
     * A failed acknowledgement is silently dropped: there is no error message and no recorded
     * event.
     */
    private suspend fun acknowledgeMessage(id: String) {
        val response = runCatching {
            api.acknowledgeMessage(id, MessageAckRequest(individualId)).await()
        }
        response.onSuccess { view?.hideProgress() }
    }

    /**
     * Runs in its own coroutine. On success the download URL and the attachment's content type go
     * to the view's showAttachmentError.
     */
    private fun fetchAndShowAttachment(attachment: MessageAttachment) {
        launch {
            val url = runCatching {
                api.getMessageAttachmentDownloadUrl(attachment.id, individualId).await()
            }
            url
                .onSuccess {
                    view?.showAttachmentError(it.url, attachment.contentType)
                }
                .onFailure { e ->
                    view?.showGenericError(localize(R.string.genericErrorContextAttachment))
                    recordEvent(ApiError(e))
                }
        }
    }

    private suspend fun fetchBroadcastMessages(groupId: String) {
        val response = runCatching {
            api.getMulticasts(groupId, true, pageOffset, MessagesPageSize).await()
        }
        response
            .onSuccess {
                // A response that arrives after the user has switched to another group or a
                // channel is dropped without touching isLoading, the offset or the list.
                if (groupId != broadcastId) return@onSuccess
                isLoading = false
                // The page total is taken only from the first page; reload compares offsets
                // against it.
                if (pageOffset == 0) totalPages = it.meta.pageTotal
                if (it.data.isNotEmpty()) {
                    // The group is taken from the first record; clearDraft reads it to list the
                    // group's members.
                    individualGroup = it.data[0].attributes.individualGroup
                }
                if (pageOffset == 0) {
                    items = buildBroadcastItems(it.data)
                    view?.showProgress()
                } else {
                    // Older pages are prepended to the items already shown
                    val items = buildBroadcastItems(it.data) + this@MessagesPresenterImpl.items
                    // Diffs the list on screen against the combined list, so the view can insert
                    // only the prepended rows.
                    val diff = MessageDiffCallback(this@MessagesPresenterImpl.items, items)
                    this@MessagesPresenterImpl.items = items
                    view?.attachItemTouchHelper(diff)
                }
            }
            .onFailure { e ->
                isLoading = false
                // Steps back the page that failed so a later reload can request it again. For
                // example, offset 200 becomes 100, and offset 0 stays at 0.
                pageOffset = (pageOffset - MessagesPageSize).coerceAtLeast(0)
                view?.showGenericError(localize(R.string.genericErrorContextMessages))
                recordEvent(ApiError(e))
            }
    }

    /**
     * Runs alongside the first page fetch. The channel is stored for clearDraft and for redisplay
     * when the same channel is selected again.
     */
    private suspend fun fetchChannel(channelId: String) {
        val response = runCatching {
            api.getMessagingChannel(channelId, individualId).await()
        }
        response
            .onSuccess {
                val channel = it.data.attributes
                this@MessagesPresenterImpl.channel = channel
                showChannel(channel)
            }
            .onFailure { e ->
                view?.showGenericError(localize(R.string.genericErrorContextChannel))
                recordEvent(ApiError(e))
            }
    }

    /**
     * Archived and active channels call different view methods, and a "single" subscription type
     * gets hideEmptyState while every other type gets hideMessageList.
     */
    private fun showChannel(channel: MessagingChannel) {
        view?.showToast(channel.name)
        if (channel.archived) {
            view?.clearInput()
            view?.showMessageList()
        } else {
            view?.scrollToBottom()
            view?.showTyping()
        }
        if (channel.subscriptionType == "single") {
            view?.hideEmptyState()
        } else {
            view?.hideMessageList()
        }
    }

    private suspend fun fetchChannelMessages(channelId: String) {
        val response = runCatching {
            api.getChannelMessagesAsync(channelId, individualId, pageOffset, MessagesPageSize).await()
        }
        response
            .onSuccess {
                // Drops a response for a channel that is no longer the selected one.
                if (channelId != this@MessagesPresenterImpl.channelId) return@onSuccess
                isLoading = false
                if (pageOffset == 0) {
                    totalPages = it.meta.pageTotal
                    // Only the first record of the first page is checked. If it is not yet
                    // acknowledged, the acknowledgement runs in its own coroutine so it does not
                    // hold up the list.
                    if (it.data.isNotEmpty() && !it.data[0].attributes.ack) {
                        launch { acknowledgeMessage(it.data[0].id) }
                    }
                    items = buildMessageItems(it.data)
                    view?.showProgress()
                } else {
                    // Older pages are prepended to the items already shown
                    val items = buildMessageItems(it.data) + this@MessagesPresenterImpl.items
                    val diff = MessageDiffCallback(this@MessagesPresenterImpl.items, items)
                    this@MessagesPresenterImpl.items = items
                    view?.attachItemTouchHelper(diff)
                }
            }
            .onFailure { e ->
                isLoading = false
                pageOffset = (pageOffset - MessagesPageSize).coerceAtLeast(0)
                view?.showGenericError(localize(R.string.genericErrorContextMessages))
                recordEvent(ApiError(e))
            }
    }

    private fun buildBroadcastItems(data: List<Record<Multicast>>): List<MessageListItem> {
        // Groups records by day key. Because descendingMap reverses the reverseOrder comparator,
        // days are walked in ascending key order. For example, two records on one day and one on
        // the next give Time, Broadcast, Broadcast, Time, Broadcast.
        val days = TreeMap<String, ArrayList<Record<Multicast>>>(reverseOrder())
        for (record in data) {
            val key = formatDayKey(record.attributes.createdAt)
            // Appends each record to its day's list in the order received.
            if (days.containsKey(key)) days[key]?.add(record) else days[key] = arrayListOf(record)
        }
        val items = arrayListOf<MessageListItem>()
        for ((_, messages) in days.descendingMap()) {
            for (i in messages.indices.reversed()) {
                val attributes = messages[i].attributes
                // Indices are walked from last to first, so the last received record of a day is
                // emitted first and gets the day's Time row.
                val first = i == messages.size - 1
                if (first) {
                    items.add(MessageListItem.Time(formatMessageTime(attributes.createdAt)))
                }
                items.add(
                    MessageListItem.Broadcast(
                        messages[i].id,
                        attributes.name(),
                        attributes.data.fcm.title,
                        attributes.data.fcm.body,
                        formatDateTime(
                            parseServerDateTimeToLocal(attributes.createdAt, tardis),
                            DateFormat.Time,
                            localeInfo.instance
                        )
                    )
                )
            }
        }
        return items
    }

    /**
     * Uses the same day grouping and ordering as buildBroadcastItems, keyed on postedTime.
     */
    private fun buildMessageItems(data: List<Record<Message>>): List<MessageListItem> {
        val days = TreeMap<String, ArrayList<Record<Message>>>(reverseOrder())
        for (record in data) {
            val key = formatDayKey(record.attributes.postedTime)
            if (days.containsKey(key)) days[key]?.add(record) else days[key] = arrayListOf(record)
        }
        val items = arrayListOf<MessageListItem>()
        for ((_, messages) in days.descendingMap()) {
            for (i in messages.indices.reversed()) {
                val attributes = messages[i].attributes
                // The record at i + 1 is the row emitted just before this one, and the one at i -
                // 1 is the row just after. For three messages in a row from another user, at i =
                // 2, 1 and 0, the name appears only at i = 2 and the photo id only at i = 0. Runs
                // of the same sender restart at each day.
                val samePreviousSender =
                    i < messages.size - 1 && messages[i + 1].attributes.userId == attributes.userId
                val sameNextSender = i > 0 && messages[i - 1].attributes.userId == attributes.userId
                val first = i == messages.size - 1
                // True for messages not sent by the signed-in user, whose id is loaded in attach.
                // Own messages never carry a name or a photo id.
                val full = attributes.userId != userId
                if (first) {
                    items.add(MessageListItem.Time(formatMessageTime(attributes.postedTime)))
                }
                // Each attachment is registered by id as a side effect of building the row; a
                // repeated id overwrites the earlier entry.
                val attachments = attributes.attachments.orEmpty().map {
                    attachmentsById[it.id] = it
                    AttachmentItem(it.id, it.filename, it.contentType, it.thumbnail)
                }
                // Sender name only on the first of consecutive messages, photo id only on the last
                items.add(
                    MessageListItem.Message(
                        messages[i].id,
                        attributes.message,
                        attachments,
                        full,
                        if (full && !samePreviousSender) attributes.userName else "",
                        if (!full || sameNextSender) "" else attributes.individualId.orEmpty(),
                        formatDateTime(
                            parseServerDateTimeToLocal(attributes.postedTime, tardis),
                            DateFormat.Time,
                            localeInfo.instance
                        )
                    )
                )
            }
        }
        return items
    }

    /**
     * An index past the end of the list binds nothing.
     */
    override fun renderItem(view: ItemBinder<MessageListItem>, index: Int, sizeProvider: () -> Int) {
        items.getOrNull(index)?.let { view.setItem(it) }
    }

    /**
     * Refetches from the newest page only when the id matches the open channel; any other id is
     * ignored.
     */
    override fun setDraft(channelId: String) {
        if (this.channelId == channelId) fetchMessages(true)
    }

    override val count: Int
        get() = items.size

    /** The open conversation from its newest page. */
    override fun loadMessages() = fetchMessages(true)

    /**
     * Returns null on the first request for an id and launches the fetch. While that fetch is
     * pending or after it fails it returns an empty string, and after a success it returns the
     * URL.
     */
    override fun getPhoto(id: String): String? {
        if (photoUrls.containsKey(id)) return photoUrls[id]
        photoUrls[id] = ""
        launch { fetchPhoto(id) }
        return null
    }

    /**
     * position must be a valid index into pendingFiles, since ArrayList.removeAt throws otherwise.
     */
    override fun selectAttachment(position: Int) {
        pendingFiles.removeAt(position)
        view?.hideSending()
        if (pendingFiles.isEmpty()) view?.showAttachmentPicker()
        updateEmptyState()
    }

    /** The key is the pending file's path; the file goes as selectAttachment removes it. */
    override fun removeAttachment(key: String) = selectAttachment(pendingFiles.indexOfFirst { it.imageFile.path == key })

    override fun attachmentClicked(id: String) {
        attachmentsById[id]?.let { fetchAndShowAttachment(it) }
    }

    override fun bindAttachment(view: ItemBinder<AddAttachmentItem>, position: Int) {
        pendingFiles.getOrNull(position)?.let { view.setItem(it) }
    }

    /**
     * The file is only queued here; it is uploaded when sendMessage posts the message.
     */
    override fun uploadFile(file: File) {
        pendingFiles += AddAttachmentItem(file)
        view?.showSending()
        view?.hideSending()
        updateEmptyState()
    }

    /**
     * Selecting a different channel resets all conversation state, shows placeholders with
     * isLoading set, and starts the page and channel fetches together.
     */
    override fun selectChannel(id: String) {
        view?.showEmptyState()
        view?.showSenderName(localize(R.string.writeMessage))
        // Reselecting the open channel (its view made anew) shows the loaded channel again; the list
        // and fetches are kept.
        if (id != channelId) {
            channelId = id
            channel = null
            broadcastId = null
            individualGroup = null
            isLoading = true
            attachmentsById.clear()
            // Placeholder rows shown until the first page arrives
            items = listOf(
                MessageListItem.Time(""),
                MessageListItem.Message(id = "", message = "", isLeft = true, senderName = " "),
                MessageListItem.Message(id = "", message = "", isLeft = false)
            )
            view?.showProgress()
            fetchMessages(true)
            launch { fetchChannel(id) }
        } else {
            channel?.let { showChannel(it) }
        }
    }

    /**
     * At most one id is set, so at most one send path runs; before any conversation is opened,
     * nothing happens.
     */
    override fun sendClicked() {
        channelId?.let { launch { sendMessage(it) } }
        broadcastId?.let { launch { sendBroadcastMessage(it) } }
    }

    override fun openAttachmentPicker() {
        view?.showUploadProgress()
    }

    // Types 0-2 are loading placeholders, 3-5 the loaded rows
    override fun getItemViewType(position: Int): Int {
        // isLoading applies to every row, so the placeholder rows and the first real page are
        // never mixed in one type range.
        return when (items[position]) {
            is MessageListItem.Broadcast -> if (isLoading) 2 else 5
            is MessageListItem.Time -> if (isLoading) 0 else 3
            is MessageListItem.Message -> if (isLoading) 1 else 4
        }
    }

    /**
     * Unlike selectChannel, this neither fetches channel details nor clears attachmentsById, and
     * reopening the current group changes nothing.
     */
    override fun openConversation(id: String) {
        view?.showError()
        view?.showSenderName(localize(R.string.writeBroadcastMessage))
        if (id != broadcastId) {
            broadcastId = id
            individualGroup = null
            channelId = null
            channel = null
            isLoading = true
            // Placeholder rows shown until the first page arrives
            items = listOf(
                MessageListItem.Time(""),
                MessageListItem.Broadcast("a", "", "", ""),
                MessageListItem.Broadcast("b", "", "", "")
            )
            view?.showProgress()
            fetchMessages(true)
        }
    }

    /**
     * At most one of channel and individualGroup is set, because each selection method clears the
     * other. Channel admins come first and are named with a plain "first last" string and their
     * initials; other subscribers, group leaders and group individuals use formatFullName and
     * concatTokens.
     */
    override fun clearDraft() {
        channel?.let { channel ->
            val members = arrayListOf<Member>()
            for (subscriber in channel.subscribers.filter { it.admin }) {
                members += Member("${subscriber.firstName} ${subscriber.lastName}", subscriber.initials)
            }
            for (subscriber in channel.subscribers.filter { !it.admin }) {
                members += Member(
                    formatFullName(subscriber.firstName, subscriber.lastName),
                    concatTokens(subscriber.firstName, subscriber.lastName)
                )
            }
            view?.showMessages(channel.name, members)
        }
        individualGroup?.let { group ->
            val members = arrayListOf<Member>()
            for (leader in group.leaders) {
                members += Member(
                    formatFullName(leader.firstName, leader.lastName),
                    concatTokens(leader.firstName, leader.lastName)
                )
            }
            for (client in group.individuals) {
                members += Member(
                    formatFullName(client.firstName, client.lastName),
                    concatTokens(client.firstName, client.lastName)
                )
            }
            view?.showMessages(group.name, members)
        }
    }

    /**
     * Stores the given text as the current draft that sendMessage or sendBroadcastMessage will
     * post, then updates the send state.
     */
    override fun deleteMessage(message: String) {
        messageText = message
        updateEmptyState()
    }

    /**
     * Stores the title that sendBroadcastMessage posts with the next broadcast.
     */
    override fun markRead(title: String) {
        broadcastTitle = title
    }

    override fun onItemClick(position: Int) {
        // Nothing to do here.
    }

    /**
     * The messaging-enabled preference gates input only when this is not the provider build.
     */
    override fun attach(view: MessagesView) {
        super.attach(view)
        userId = prefs.getString(PrefKey.USER_ID, "")
        individualId = prefs.individualId
        if (!buildInfo.isProviderApp) view.setInputEnabled(prefs.isMessagingEnabled())
        view.hideMessageList()
        view.showAttachmentPicker()
        view.dismissKeyboard()
    }

    override fun getAttachmentCount(): Int {
        return pendingFiles.size
    }

    /**
     * The next offset is requested only while it stays below totalPages. For example, with
     * totalPages 250, offset 0 moves to 100 and offset 100 moves to 200, but from 200 the sum is
     * 300, so nothing is requested.
     */
    override fun reload() {
        if (pageOffset + MessagesPageSize < totalPages) {
            Logger.e("==================================================== Requesting next page of messages")
            pageOffset += MessagesPageSize
            fetchMessages(false)
        }
    }

    companion object {

        /**
         * Page size for both channel messages and multicasts; reload and the failure rollback step
         * pageOffset by this amount.
         */
        const val MessagesPageSize = 100
    }

    /**
     * Compares the list on screen with the list after an older page is prepended.
     */
    class MessageDiffCallback(
        private val oldList: List<MessageListItem>,
        private val newList: List<MessageListItem>,
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        /**
         * Positions out of range or items of different kinds count as different. Time rows match
         * by their text, and the other rows match by id.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = if (oldItemPosition < oldList.size) oldList[oldItemPosition] else null
            val newItem = if (newItemPosition < newList.size) newList[newItemPosition] else null
            return if (oldItem != null && newItem != null && oldItem::class.java.isInstance(newItem)) {
                when (oldItem) {
                    is MessageListItem.Time -> oldItem.time == (newItem as MessageListItem.Time).time
                    is MessageListItem.Message -> oldItem.id == (newItem as MessageListItem.Message).id
                    is MessageListItem.Broadcast -> oldItem.id == (newItem as MessageListItem.Broadcast).id
                }
            } else false
        }
    }
}
