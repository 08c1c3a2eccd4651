/*
 * Shows one notification as a vertical LinearLayout built from one fixed layout, filling its text
 * views and two buttons from a NotificationItem. bind checks the sealed subtype and calls
 * bindGeneric or bindLearning, which do the same steps on their own type. Each child view is found
 * again by a getter on every read, giving null when the id is missing or the view has another
 * class. Button clicks turn on a loading state and pass the work to the NotificationListener.
 */
package app.homefeed

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.TagView
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

/**
 * The view is built from the parent's context and is not attached to the parent, so its layout
 * params are set by hand below.
 */
class NotificationItemView(parent: ViewGroup, private val position: Int): LinearLayout(parent.context) {

    init {
        orientation = LinearLayout.VERTICAL

        // Full width and content height, so items stack inside a vertical parent.
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Inflates the layout's children into this view itself, which is what lets the
        // findViewById getters below find them.
        View.inflate(context, layout, this)
    }

    fun bind(item: NotificationItem, listener: NotificationListener) {

        // Only the two shown subtypes are handled; any other subtype leaves the view as it was.
        if (item is NotificationItem.Generic) bindGeneric(item, listener)
        else if (item is NotificationItem.Learning) bindLearning(item, listener)
    }

    private fun bindGeneric(notification: NotificationItem.Generic, listener: NotificationListener) {

        typeTextView?.setText(notification.type)

        // The new tag is made visible on every bind, whatever the notification's fields hold.
        newTagView?.let { it.setVisible(true) }

        titleTextView?.text = notification.title
        messageTextView?.text = notification.message
        timestampTextView?.text = notification.timestamp


        // The dismiss button is always shown; setLoading(false) clears a loading state left by an
        // earlier click on this same view.
        dismissButtonView?.apply {
            this.setVisible(true)
            text = notification.dismissLabel
            setLoading(false)

            // The click only turns loading on; nothing in this class turns it off again.
            setOnClickListener {
                setLoading(true)
                listener.dismissNotification(notification.id)
            }
        }

        viewButtonView?.apply {
            // Shown only with a non-empty label and a target; for example, label "View" with a
            // null target stays hidden.
            this.setVisible(notification.seeDetailsLabel.length > 0 && notification.detailsTarget != null)
            text = notification.seeDetailsLabel
            setLoading(false)

            setOnClickListener {
                setLoading(true)
                // The id and target go to logWithSpan, which comes from LogSink.
                notification.detailsTarget?.let {
                    listener.logWithSpan(notification.id, it)
                }
            }
        }

    }

    /**
     * Same steps as bindGeneric, using the same views and layout, read from the Learning fields.
     */
    private fun bindLearning(notification: NotificationItem.Learning, listener: NotificationListener) {

        typeTextView?.setText(notification.type)

        newTagView?.let { it.setVisible(true) }

        titleTextView?.text = notification.title
        messageTextView?.text = notification.message
        timestampTextView?.text = notification.timestamp


        dismissButtonView?.apply {
            this.setVisible(true)
            text = notification.dismissLabel
            setLoading(false)

            setOnClickListener {
                setLoading(true)
                listener.dismissNotification(notification.id)
            }
        }

        viewButtonView?.apply {
            this.setVisible(notification.seeDetailsLabel.length > 0 && notification.detailsTarget != null)
            text = notification.seeDetailsLabel
            setLoading(false)

            setOnClickListener {
                setLoading(true)
                notification.detailsTarget?.let {
                    listener.logWithSpan(notification.id, it)
                }
            }
        }

    }

    /**
     * Runs findViewById on every read; a ClassCastException from a view of another type gives
     * null, the same as a missing id.
     */
    private val typeTextView: BetterTextView?
        get() = try { findViewById(R.id.notificationsItemGenericType) } catch (ex: ClassCastException) { null }

    private val newTagView: TagView?
        get() = try { findViewById(R.id.notificationsItemGenericNewTag) } catch (ex: ClassCastException) { null }


    private val titleTextView: BetterTextView?
        get() = try { findViewById(R.id.notificationsItemGenericTitle) } catch (ex: ClassCastException) { null }

    private val messageTextView: BetterTextView?
        get() = try { findViewById(R.id.notificationsItemGenericMessage) } catch (ex: ClassCastException) { null }

    private val timestampTextView: BetterTextView?
        get() = try { findViewById(R.id.notificationsItemGenericTimestamp) } catch (ex: ClassCastException) { null }

    private val dismissButtonView: ButtonView?
        get() = try { findViewById(R.id.notificationsItemGenericDismiss) } catch (ex: ClassCastException) { null }

    private val viewButtonView: ButtonView?
        get() = try { findViewById(R.id.notificationsItemGenericView) } catch (ex: ClassCastException) { null }

    /**
     * Both subtypes use this one layout.
     */
    private val layout: Int
        get() = R.layout.notifications_item_generic

}
