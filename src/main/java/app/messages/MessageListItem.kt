/*
 * Models the three kinds of row in the messages list: a time label, a chat message and a
 * broadcast. A Message defaults to the left side, with no attachments and empty sender and time
 * strings.
 */
package app.messages

import app.messaging.ui.AttachmentItem

sealed class MessageListItem {
    data class Time(
        val time: String
    ) : MessageListItem()

    data class Message(
        val id: String,
        val message: String,
        val attachments: List<AttachmentItem> = emptyList(),
        val isLeft: Boolean = true,
        val senderName: String = "",
        val senderId: String = "",
        val time: String = ""
    ) : MessageListItem()

    data class Broadcast(
        val id: String,
        val sender: String,
        val title: String,
        val message: String,
        val time: String = ""
    ) : MessageListItem()

    companion object {

    }
}
