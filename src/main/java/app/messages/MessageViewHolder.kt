/*
 * Binds one row of the messages list from a MessageListItem, with setItem sending a time label, a
 * broadcast or a chat message to its own bind method. A message is drawn on the left or right side
 * of one shared layout, and the other side is hidden because the holder may be reused for a
 * message on the other side. Message text is linkified, and attachments get a nested
 * MessageAdapter. Tapping the bubble or an attachment toggles that side's time label. Sender
 * photos come from the presenter through getPhoto.
 */
package app.messages

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView
import app.messaging.ui.AttachmentItem
import app.messaging.ui.AttachmentViewHolder
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.AppConstants
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class MessageViewHolder(
    view: View,
    private val presenter: MessagesPresenter?
) : RecyclerView.ViewHolder(view), ItemBinder<MessageListItem> {

    /**
     * Each view is a getter with no backing field, so every access runs findViewById again; a
     * missing id gives null, and the ?. calls then skip it.
     */
    private val timeText: TextView? get() = itemView.findViewById(R.id.messageItemTimeText)
    private val broadcastSender: TextView? get() = itemView.findViewById(R.id.messageItemBroadcastSender)
    private val broadcastTitle: TextView? get() = itemView.findViewById(R.id.messageItemBroadcastTitle)
    private val broadcastMessage: TextView? get() = itemView.findViewById(R.id.messageItemBroadcastMessage)

    private val leftAttachmentList: RecyclerView? get() = itemView.findViewById(R.id.messageItemLeftAttachmentList)
    private val leftMessage: TextView? get() = itemView.findViewById(R.id.messageItemLeftMessage)
    private val leftSide: ConstraintLayout? get() = itemView.findViewById(R.id.messageItemLeftSide)
    private val leftBubble: LinearLayout? get() = itemView.findViewById(R.id.messageItemLeftSideBubble)
    private val leftTime: BetterTextView? get() = itemView.findViewById(R.id.messageItemLeftTime)
    private val sender: TextView? get() = itemView.findViewById(R.id.messageItemSender)
    private val senderAvatar: ImageView? get() = itemView.findViewById(R.id.messageItemSenderAvatar)

    private val rightAttachmentList: RecyclerView? get() = itemView.findViewById(R.id.messageItemRightAttachmentList)
    private val rightMessage: TextView? get() = itemView.findViewById(R.id.messageItemRightMessage)
    private val rightSide: ConstraintLayout? get() = itemView.findViewById(R.id.messageItemRightSide)
    private val rightBubble: LinearLayout? get() = itemView.findViewById(R.id.messageItemRightSideBubble)
    private val rightTime: BetterTextView? get() = itemView.findViewById(R.id.messageItemRightTime)

    private fun bindTime(item: MessageListItem.Time) {
        timeText?.text = item.time
    }

    private fun bindText(textView: TextView?, text: String) {
        textView?.let {
            it.text = text
            // add links to the text, then phone-number links with the tel: scheme
            LinkifyCompat.addLinks(it, Linkify.ALL)
            LinkifyCompat.addLinks(it, AppConstants.phonePattern, "tel:")
            // Visibility depends on the trimmed text, so a message of "" or "  " sets this view to
            // GONE and leaves only its attachments.
            it.visibility = if (text.trim().isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Calls hideView when the label is VISIBLE and showView in any other state. Both the bubble
     * click and every left attachment click land here.
     */
    private fun toggleLeftTime() {
        leftTime?.apply {
            if (visibility == View.VISIBLE) hideView() else showView()
        }
    }

    private fun toggleRightTime() {
        rightTime?.apply {
            if (visibility == View.VISIBLE) hideView() else showView()
        }
    }

    private fun bindAttachments(
        recyclerView: RecyclerView?,
        attachments: List<AttachmentItem>,
        newTimeToggler: () -> Unit
    ) {
        // Each bind with a non-empty list creates a new MessageAdapter. An empty list only calls
        // hideView and leaves any earlier adapter set.
        if (attachments.isNotEmpty()) {
            recyclerView?.apply {
                adapter = MessageAdapter(
                    attachments,
                    presenter,
                    newTimeToggler
                )
            }
            recyclerView?.showView()
        } else {
            recyclerView?.hideView()
        }
    }

    private fun bindMessageItem(item: MessageListItem.Message) {
        if (item.isLeft) {
            rightSide?.hideView()

            sender.setTextOrHide(item.senderName)

            // The avatar is reset with makeInvisible on every left bind and shown only when
            // senderId is non-empty, because the reused holder may have shown another sender.
            senderAvatar?.makeInvisible()

            leftTime?.text = item.time

            if (item.senderId.isNotEmpty()) {
                senderAvatar?.let { avatar ->
                    avatar.showView()
                    // The placeholder is set before loading, so it remains when getPhoto
                    // returns null.
                    avatar.setImageResource(R.drawable.ic_avatar_dusk_blue)

                    // A non-null result goes to loadImage with true. A null presenter or a null
                    // result keeps the placeholder.
                    presenter?.getPhoto(item.senderId)?.let {
                        avatar.loadImage(it, true)
                    }
                }
            }

            bindText(leftMessage, item.message)
            bindAttachments(leftAttachmentList, item.attachments, ::toggleLeftTime)

            // setOnClickListener replaces the earlier listener, so rebinding a reused row does not
            // stack handlers.
            leftBubble?.setOnClickListener {
                toggleLeftTime()
            }

            leftSide?.showView()
        } else {
            // Right-side messages bind no sender name or avatar, only time, text and attachments.
            leftSide?.hideView()

            rightTime?.text = item.time
            bindText(rightMessage, item.message)
            bindAttachments(rightAttachmentList, item.attachments, ::toggleRightTime)

            rightBubble?.setOnClickListener {
                toggleRightTime()
            }

            rightSide?.showView()
        }
    }

    /**
     * The item's time field is not shown in a broadcast row.
     */
    private fun bindBroadcast(item: MessageListItem.Broadcast) {
        broadcastSender?.text = item.sender
        broadcastTitle?.text = item.title
        broadcastMessage?.text = item.message
    }

    override fun setItem(item: MessageListItem) {
        when (item) {
            is MessageListItem.Time -> bindTime(item)
            is MessageListItem.Broadcast -> bindBroadcast(item)
            is MessageListItem.Message -> bindMessageItem(item)
        }
    }

    /**
     * Shows the attachments of one message. Its presenter parameter shadows the holder's own, and
     * bindAttachments passes the same value. listener is the time toggler for that side.
     */
    internal inner class MessageAdapter(
        private val attachments: List<AttachmentItem>,
        private val presenter: MessagesPresenter?,
        private val listener: () -> Unit
    ) : RecyclerView.Adapter<AttachmentViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.attachment_item, parent, false)

            // The presenter goes in as the AttachmentViewHolder's listener argument. The adapter's
            // own listener is attached separately in onBindViewHolder.
            return AttachmentViewHolder(view, listener = presenter)
        }

        override fun getItemCount(): Int = attachments.size

        override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
            // getOrNull leaves a position outside the list unbound instead of throwing. A click on
            // a bound item calls listener, for example toggleLeftTime for a left message.
            attachments.getOrNull(position)?.let {
                holder.setItem(it)
                holder.itemView.setOnClickListener { _ -> listener() }
            }
        }
    }
}
