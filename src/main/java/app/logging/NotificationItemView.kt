/*
 * Builds one row of a notifications list. The view inflates a layout chosen from an integer view
 * type, fills it from a Notification2 subtype, and wires its buttons to a LogSink. Control enters
 * through bind, which dispatches on the item's runtime class to one bind method per subtype. Each
 * bind method reaches its child views through private getters that call findViewById on every call
 * and return null when the id is missing or the view has another class. Because every write goes
 * through ?., a bind against a layout that lacks some ids skips those views. Button taps report
 * the item id, and for detail buttons a second id, to the listener; apart from itemType the view
 * holds no state of its own.
 */
package app.logging

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.util.LinkifyCompat
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.TagView
import com.melmenex.myhealth.util.AppConstants
import com.melmenex.myhealth.util.applyBoldSpans
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

/**
 * Takes its context from parent but is not added to parent here. itemType is fixed at
 * construction, so an instance always shows the same layout, while the data it shows changes with
 * each bind call.
 */
class NotificationItemView(parent: ViewGroup, private val itemType: Int) : LinearLayout(parent.context), Binder {

    init {
        // Vertical, so the inflated layout stacks inside this LinearLayout. Full width and
        // wrap-content height let the row span its list and grow with its text.
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The layout is inflated with this view as root, so its views become children here. Every
        // getter below searches those children, so this must happen before any bind call can find
        // anything.
        inflate(context, getLayout(), this)
    }

    /**
     * Builds tappable links from the text already on the view: first with the mask 15, then for
     * each match of AppConstants.phonePattern using the tel: scheme. The text must be set before
     * this call, because the links are computed from the view's current text.
     */
    private fun styleAsPhoneLink(view: TextView) {
        LinkifyCompat.addLinks(view, 15)
        LinkifyCompat.addLinks(view, AppConstants.phonePattern, "tel:")
    }

    /**
     * The item's two flags decide what shows. isSpecificsVisible toggles the specifics wrapper and
     * isGenericsVisible toggles the generics wrapper. Both sections are filled on every bind
     * whatever their visibility.
     */
    private fun bindActionItem(item: app.logging.Notification2.ActionNotification, listener: LogSink) {
        getActionTypeTextView()?.text = item.type
        getActionNewTagView()?.setVisible(!item.isDismissed)
        getActionSpecificWrapperLayout()?.setVisible(item.isSpecificsVisible())
        getActionMessageTextView()?.text = item.getMessage()
        getActionTextTextView()?.text = item.getActionText()
        getActionCategoryWrapperLayout()?.setVisible(item.isCategoryVisible())
        // When getCategoryIcon returns null the image view is left untouched, so an icon from an
        // earlier bind on this view stays in place unless the category wrapper is hidden.
        item.getCategoryIcon()?.let { getActionCategoryIconImageView()?.setImageResource(it) }
        // The same timestamp also goes to the generic section below, so it appears whichever
        // wrapper is visible.
        getActionTimestampTextView()?.text = item.getTimestamp()
        getActionGenericWrapperLayout()?.setVisible(item.isGenericsVisible())
        getActionGenericTitleTextView()?.text = item.getGenericTitle()
        getActionGenericMessageTextView()?.text = item.getGenericMessage()
        getActionGenericTimestampTextView()?.text = item.getTimestamp()
        // The dismiss button is hidden once the item is dismissed. setLoading(false) clears a
        // loading state left by an earlier tap before the new click listener replaces the old one.
        // A tap turns loading on and passes only the item id to logCrash; nothing in this class
        // turns loading off afterwards.
        getActionDismissButtonView()?.let {
            it.text = item.getDismissLabel()
            it.setVisible(!item.isDismissed)

            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        // configure takes the label and the click action together, and a tap reports the item id
        // and getActionId to logMessage. No visibility is set on this button here, unlike the
        // appointment and article detail buttons.
        getActionViewButtonView()?.configure(item.getSeeDetailsLabel()) { listener.logMessage(item.id, item.getActionId()) }
    }

    private fun bindAppointmentItem(item: app.logging.Notification2.AppointmentNotification, listener: LogSink) {
        getAppointmentTypeTextView()?.text = item.type
        getAppointmentNewTagView()?.setVisible(!item.isDismissed)
        // This text follows isSpecificsVisible while the generic message follows
        // isGenericsVisible, so the item's flags decide which of the two messages shows.
        getAppointmentMessageTextView()?.let {
            it.setVisible(item.isSpecificsVisible())
            it.text = item.getMessage()

            // The plain message is set first and then replaced by a spanned copy when bold parts
            // exist. Each list element becomes one vararg argument of applyBoldSpans. With null
            // parts the plain text from the previous line stays.
            item.getBoldMessageParts()?.let { parts ->
                it.text = item.getMessage().applyBoldSpans(*parts.toTypedArray())
            }
        }
        getAppointmentGenericMessageTextView()?.let {
            it.text = item.getGenericMessage()
            it.setVisible(item.isGenericsVisible())
        }
        getAppointmentTimestampTextView()?.text = item.getTimestamp()

        getAppointmentDismissButtonView()?.let {
            it.text = item.getDismissLabel()
            it.setVisible(!item.isDismissed)

            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        // Shown only together with the specifics. A tap sends the item id and getAppointmentId to
        // logWarning, with no loading state.
        getAppointmentViewButtonView()?.let {
            it.text = item.getSeeDetailsLabel()
            it.setVisible(item.isSpecificsVisible())

            it.setOnClickListener { listener.logWarning(item.id, item.getAppointmentId()) }
        }
    }

    private fun bindArticleItem(item: app.logging.Notification2.ArticleNotification, listener: LogSink) {
        getArticleTypeTextView()?.text = item.type
        getArticleNewTagView()?.setVisible(!item.isDismissed)
        // The thumbnail flag also governs the timestamp: without a thumbnail, both the wrapper and
        // the timestamp are hidden. In that case loadImage is not called, so the image view keeps
        // whatever it held before.
        if (item.isThumbnailVisible()) {
            getArticleThumbnailImageView()?.loadImage(item.getImage())
            getArticleThumbnailWrapperLayout()?.showView()
            getArticleTimestampTextView()?.showView()
        } else {
            getArticleThumbnailWrapperLayout()?.hideView()
            getArticleTimestampTextView()?.hideView()
        }
        getArticleTitleTextView()?.text = item.getTitle()
        getArticleDescriptionTextView()?.text = item.getDescription()
        // Set in both branches, even when the timestamp view was just hidden.
        getArticleTimestampTextView()?.text = item.getTimestamp()

        getArticleDismissButtonView()?.let {
            it.text = item.getDismissLabel()
            it.setVisible(!item.isDismissed)

            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        getArticleViewButtonView()?.let {
            it.setVisible(item.isSpecificsVisible())
            it.text = item.getViewLabel()
            // setButtonComplete marks the button from isViewed. A tap sends the item id and
            // getArticleId to logDebug. Unlike the dismiss buttons, this button has no loading
            // reset and no loading state on tap.
            it.setButtonComplete(item.isViewed())

            it.setOnClickListener { listener.logDebug(item.id, item.getArticleId()) }
        }
    }

    /**
     * Message, name and timestamp are set with no visibility flags, unlike the other kinds. Only
     * the new tag and the dismiss button react to isDismissed.
     */
    private fun bindCarePlanItem(item: app.logging.Notification2.CarePlanNotification, listener: LogSink) {
        getCarePlanTypeTextView()?.text = item.type
        getCarePlanNewTagView()?.setVisible(!item.isDismissed)
        getCarePlanMessageTextView()?.text = item.getMessage()
        getCarePlanNameTextView()?.text = item.getCarePlanName()
        getCarePlanTimestampTextView()?.text = item.getTimestamp()

        getCarePlanDismissButtonView()?.let {
            it.text = item.getDismissLabel()
            it.setVisible(!item.isDismissed)

            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        // A tap reports the item id and getCarePlanId to logEvent.
        getCarePlanViewButtonView()?.configure(item.getViewLabel()) { listener.logEvent(item.id, item.getCarePlanId()) }
    }

    private fun bindGenericItem(item: app.logging.Notification2.GenericNotification, listener: LogSink) {
        getGenericTypeTextView()?.text = item.type
        getGenericNewTagView()?.setVisible(!item.isDismissed)
        getGenericTitleTextView()?.text = item.getTitle()
        getGenericMessageTextView()?.let {
            it.text = item.getMessage()
            // Runs after the text is set, because linking works on the view's current text and
            // would be lost if the text were replaced later.
            styleAsPhoneLink(it)
        }
        getGenericTimestampTextView()?.text = item.getTimestamp()

        // Same dismiss flow as the other kinds, except that visibility is set before the label.
        getGenericDismissButtonView()?.let {
            it.setVisible(!item.isDismissed)
            it.text = item.getDismissLabel()
            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        getGenericViewButtonView()?.let {
            // Shown only when both a label and a target exist. For example, a label "View" with a
            // null target hides the button, and so does an empty label with a non-null target.
            it.setVisible(
                item.getSeeDetailsLabel().isNotEmpty() && item.getDetailsTarget() != null
            )
            it.text = item.getSeeDetailsLabel()

            it.setLoading(false)
            // The target is read again at tap time. If it is null by then, the button stays in its
            // loading state and nothing reaches logWithSpan.
            it.setOnClickListener {
                it.setLoading(true)
                item.getDetailsTarget()?.let { target ->
                    listener.logWithSpan(item.id, target)
                }
            }
        }
    }

    /**
     * Every getter follows one pattern. findViewById is typed by the getter's return type, and
     * when the view under that id has another class, the cast throws ClassCastException, which
     * becomes null. When the id is absent from the inflated layout, findViewById itself returns
     * null. The lookup runs again on each call; nothing is cached.
     */
    private fun getActionCategoryIconImageView(): ImageView? {
        return try {
            findViewById(R.id.notificationsItemActionCategoryIcon)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionCategoryWrapperLayout(): LinearLayout? {
        return try {
            findViewById(R.id.notificationsItemActionCategoryWrapper)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Typed as ButtonView so the bind methods can call setLoading, configure and setButtonComplete
     * on the result.
     */
    private fun getActionDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemActionDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionGenericMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionGenericMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionGenericTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionGenericTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionGenericTitleTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionGenericTitle)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionGenericWrapperLayout(): LinearLayout? {
        return try {
            findViewById(R.id.notificationsItemActionGenericWrapper)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Typed as TagView; every bind method shows it only while the item is not dismissed.
     */
    private fun getActionNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemActionNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * A LinearLayout here, so a layout that puts another class under this id yields null, and the
     * specifics of an action item then stay visible whatever the flag says.
     */
    private fun getActionSpecificWrapperLayout(): LinearLayout? {
        return try {
            findViewById(R.id.notificationsItemActionSpecificWrapper)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionTextTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionText)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemActionType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getActionViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemActionView)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentGenericMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentGenericMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getAppointmentViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemAppointmentView)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleDescriptionTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemArticleDescription)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemArticleDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemArticleNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * The target of loadImage in the article bind, and only when the thumbnail flag is set.
     */
    private fun getArticleThumbnailImageView(): ImageView? {
        return try {
            findViewById(R.id.notificationsItemArticleThumbnail)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Typed as FrameLayout, unlike the LinearLayout wrappers of the action kind. A layout with
     * another class under this id yields null, and the thumbnail branch then shows and hides only
     * the timestamp.
     */
    private fun getArticleThumbnailWrapperLayout(): FrameLayout? {
        return try {
            findViewById(R.id.notificationsItemArticleThumbnailWrapper)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Called twice in each article bind, once for visibility and once for text, each time with a
     * fresh findViewById.
     */
    private fun getArticleTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemArticleTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleTitleTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemArticleTitle)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemArticleType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getArticleViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemArticleView)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanNameTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanName)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getCarePlanViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemCarePlanView)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemGenericDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemGenericMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemGenericNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemGenericTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericTitleTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemGenericTitle)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemGenericType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getGenericViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemGenericView)
        } catch (e: ClassCastException) {
            null
        }
    }

    // Picks the layout for the item's view type; unknown types fall back to the generic layout
    private fun getLayout(): Int {
        // Skeleton layouts take 3, 5, 7, 1 and 10, and filled layouts take 4, 6, 8, 9 and 11. For
        // example, itemType 2 inflates notifications_item_generic. The bind method is chosen from
        // the item's class, not from itemType, so the two choices are independent. Binding a kind
        // whose ids the inflated layout lacks makes every getter return null and leaves the views
        // unchanged.
        return when (itemType) {
            4 -> R.layout.notifications_item_action
            6 -> R.layout.notifications_item_appointment
            8 -> R.layout.notifications_item_article
            9 -> R.layout.notifications_item_care_plan
            11 -> R.layout.notifications_item_todo
            3 -> R.layout.notifications_item_action_skeleton
            5 -> R.layout.notifications_item_appointment_skeleton
            7 -> R.layout.notifications_item_article_skeleton
            1 -> R.layout.notifications_item_generic_skeleton
            10 -> R.layout.notifications_item_todo_skeleton
            else -> R.layout.notifications_item_generic
        }
    }

    private fun getTodoDismissButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemTodoDismiss)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoGenericMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoGenericMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoGenericTitleTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoGenericTitle)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoMessageTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoMessage)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoNewTagView(): TagView? {
        return try {
            findViewById(R.id.notificationsItemTodoNewTag)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoTextTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoText)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoTimestampTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoTimestamp)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoTypeTextView(): BetterTextView? {
        return try {
            findViewById(R.id.notificationsItemTodoType)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getTodoViewButtonView(): ButtonView? {
        return try {
            findViewById(R.id.notificationsItemTodoView)
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun bindTodoItem(item: app.logging.Notification2.TodoNotification, listener: LogSink) {
        getTodoTypeTextView()?.text = item.type
        getTodoNewTagView()?.setVisible(!item.isDismissed)
        getTodoMessageTextView()?.let {
            it.text = item.getMessage()
            it.setVisible(item.isSpecificsVisible())
        }
        getTodoTextTextView()?.let {
            it.text = item.getTodoText()
            it.setVisible(item.isSpecificsVisible())
        }
        getTodoGenericMessageTextView()?.let {
            it.text = item.getGenericMessage()
            it.setVisible(item.isGenericsVisible())
        }
        getTodoGenericTitleTextView()?.let {
            it.text = item.getGenericTitle()
            it.setVisible(item.isGenericsVisible())
        }
        // One timestamp view serves both sections here, whereas the action kind writes the
        // timestamp into two views.
        getTodoTimestampTextView()?.text = item.getTimestamp()

        getTodoDismissButtonView()?.let {
            it.text = item.getDismissLabel()
            it.setVisible(!item.isDismissed)

            it.setLoading(false)
            it.setOnClickListener {
                it.setLoading(true)
                listener.logCrash(item.id)
            }
        }

        // A tap reports the item id and getTodoId to logTrace; configure sets the label from
        // getSeeDetailsLabel.
        getTodoViewButtonView()?.configure(item.getSeeDetailsLabel()) { listener.logTrace(item.id, item.getTodoId()) }
    }

    /**
     * Entry point from the Binder interface. Each call rewires the click listeners, so the
     * listener and item passed last are the ones later taps report to.
     */
    override fun bind(item: app.logging.Notification2, listener: LogSink) {
        // Any item class not listed reaches the else branch, which leaves every view as an earlier
        // bind left it.
        when (item) {
            is app.logging.Notification2.ActionNotification -> bindActionItem(item, listener)
            is app.logging.Notification2.AppointmentNotification -> bindAppointmentItem(item, listener)
            is app.logging.Notification2.ArticleNotification -> bindArticleItem(item, listener)
            is app.logging.Notification2.CarePlanNotification -> bindCarePlanItem(item, listener)
            is app.logging.Notification2.GenericNotification -> bindGenericItem(item, listener)
            is app.logging.Notification2.TodoNotification -> bindTodoItem(item, listener)
            else -> {}
        }
    }

}
