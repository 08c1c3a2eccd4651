/*
 * Shows the user's notifications in a vertical list, an empty-state layout when there are none,
 * and a button that marks all of them as read. A presenter injected in onCreate through the host
 * activity supplies the count, view types and row content, and it reacts to swipes and to the
 * mark-all button. It is attached in onResume and detached in onPause. In return, the fragment
 * implements NotificationsView, turning presenter calls into list refreshes, visibility changes,
 * navigation requests, opened URLs, error snackbars and a local broadcast. View lookups return
 * null when there is no view or the id holds another type.
 */
package app.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.NotificationItemView
import navigation.Navigator.NavigationTarget
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.openUrl
import com.melmenex.myhealth.util.setVisibleAnimated
import com.centivo.participant.R
import javax.inject.Inject

class NotificationsFragment : ImagePickerFragment(), NotificationsView {
    private val emptyLayout: ConstraintLayout?
        get() = try {
            view?.findViewById<View>(R.id.notificationsFragmentEmpty) as? ConstraintLayout
        } catch (e: ClassCastException) {
            null
        }
    private val list: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.notificationsFragmentList) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }
    private val ackAllButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.notificationsFragmentAckAllButton) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    @Inject
    lateinit var injectedPresenter: NotificationsPresenterImpl

    /**
     * This stays null until injection sets the lateinit field; the adapter, the button and the
     * swipe callback all read it at the moment they run, so without injection they do nothing
     * instead of throwing.
     */
    private val presenterOrNull: NotificationsPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onResume() {
        super.onResume()

        // Attached here and detached in onPause, so view callbacks only arrive between those two
        // points.
        presenterOrNull?.attach(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This has to run before onViewCreated and onResume; if the activity or its di is absent,
        // the presenter stays uninitialized.
        hostActivity?.di?.injectNotificationsFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.notifications_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let {
            headerView?.bind(
                it,
                localize(R.string.notifications)
            )
        }
        ackAllButton?.text = localize(R.string.notificationsMarkAllReadButton)

        ackAllButton?.let { button ->
            button.setOnClickListener {
                // The loading state is cleared only from the onDone callback that acknowledgeAll
                // receives.
                button.setLoading(true)
                presenterOrNull?.acknowledgeAll {
                    button.setLoading(false)
                }
            }
        }

        // Without a context the list gets no adapter, layout manager or swipe handling.
        val listContext = context ?: return
        val adapter = NotificationAdapter()

        // A swiped item's position is handed to the presenter
        val swipeHandler = SwipeToDeleteCallback(listContext, onDelete = { viewHolder ->
            presenterOrNull?.onNotificationClicked(viewHolder.adapterPosition)
        })
        // The swipe callback only takes effect once this helper is attached to the list below.
        val itemTouchHelper = ItemTouchHelper(swipeHandler)

        list?.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(
                    listContext,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            recyclerView.adapter = adapter

            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    override fun updateItem(position: Int) {
        // Posted to the list's message queue so the change does not run while the RecyclerView is
        // laying out or scrolling; the list is looked up again when the message runs, so a view
        // gone by then is skipped.
        list?.post { list?.adapter?.notifyItemChanged(position) }
    }

    /**
     * Each show method passes a NavigationTarget and the item id to the inherited
     * sendNavigationRequest.
     */
    override fun showActions(id: String) {
        sendNavigationRequest(NavigationTarget.Actions, id)
    }

    override fun showSynoDor(id: String) {
        sendNavigationRequest(NavigationTarget.SynoDor, id)
    }

    override fun showAppointments(id: String) {
        sendNavigationRequest(NavigationTarget.Appointments, id)
    }

    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.notificationsFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Hides the empty layout and shows the list; show only decides whether the mark-all button
     * animates in or out.
     */
    override fun showNotificationList(show: Boolean) {
        emptyLayout?.hideView()
        list?.showView()
        ackAllButton?.setVisibleAnimated(show)
    }

    override fun showTarget(target: NavigationTarget) {
        sendNavigationRequest(target)
    }

    override fun refreshList() {
        list?.adapter?.notifyDataSetChanged()
    }

    override fun showTodos(id: String) {
        sendNavigationRequest(NavigationTarget.Todos, id)
    }

    /**
     * Counterpart of showNotificationList: the list and button are hidden and the empty layout
     * takes their place.
     */
    override fun showEmptyState() {
        list?.hideView()
        emptyLayout?.showView()
        ackAllButton?.hideView()
    }

    override fun openUrl(url: String) {
        hostActivity?.openUrl(url)
    }

    override fun showError(message: String, onRetry: () -> Unit) {
        showSnackbar(message, onRetry)
    }

    override fun sendAcknowledgedBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // that action receive it; nothing is sent without a host activity.
        hostActivity?.let { activity ->
            LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(Intent("NotificationsAcknowledged"))
        }
    }

    override fun onPause() {
        super.onPause()

        presenterOrNull?.detach()
    }

    /**
     * Declared inner so each call reads the fragment's presenterOrNull at that moment rather than
     * holding a presenter captured when the adapter was built.
     */
    inner class NotificationAdapter : RecyclerView.Adapter<NotificationViewHolder>() {
        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            presenterOrNull?.renderItem(holder.view, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val view = NotificationItemView(parent, viewType)
            return NotificationViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Zero rows while there is no presenter.
            return presenterOrNull?.count ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // Falls back to view type 2 when there is no presenter, and that value then reaches
            // NotificationItemView's constructor.
            return presenterOrNull?.getItemViewType(position) ?: 2
        }
    }

    class NotificationViewHolder(
        val view: NotificationItemView
    ) : RecyclerView.ViewHolder(view)
}
