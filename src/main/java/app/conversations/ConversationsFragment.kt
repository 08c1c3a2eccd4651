/*
 * Shows the conversations screen: a list, an active/archived filter, a search field, a warning and
 * two empty states, all driven by an injected presenter. The fragment is injected in onCreate,
 * attaches the presenter in onResume and detaches it in onPause. Every presenter call goes through
 * attachedPresenter, which is null until injection has happened. User input (filter selection,
 * search text, row clicks) and local broadcasts named "NotificationReceived" are forwarded to the
 * presenter. The presenter calls back through ConversationsView to refresh the list, switch states
 * or open a message thread. The adapter holds no data of its own: count, view type and binding all
 * come from the presenter.
 */
package app.conversations

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.data.SelectOption
import app.messages.MessagesFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.select.SelectView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import javax.inject.Inject
import navigation.Navigator

class ConversationsFragment : ImagePickerFragment(), ConversationsView {

    @Inject
    lateinit var injectedPresenter: ConversationsPresenterImpl

    /**
     * Returns null instead of throwing when injection has not run, for example when hostActivity
     * was null in onCreate, so callbacks arriving then are dropped.
     */
    private val attachedPresenter: ConversationsPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Like the other view properties, this is looked up on every access and is null when there is
     * no view, so each use goes through ?. calls.
     */
    private val conversationList: RecyclerView?
        get() = view?.findViewById<View>(R.id.conversationsFragmentConversations) as? RecyclerView

    /**
     * The cast is unchecked. It matches the Boolean-valued options set in onViewCreated.
     */
    @Suppress("UNCHECKED_CAST")
    private val archivedFilter: SelectView<Boolean>?
        get() = view?.findViewById<View>(R.id.conversationsFragmentFilterArchived) as? SelectView<Boolean>

    private val searchField: EditText?
        get() = view?.findViewById<View>(R.id.conversationsFragmentFilterSearch) as? EditText

    private val emptyState: EmptyStateView?
        get() = view?.findViewById<View>(R.id.conversationsFragmentEmptyState) as? EmptyStateView
    private val noFeatureEmptyState: EmptyStateView?
        get() = view?.findViewById<View>(R.id.conversationsFragmentNoFeatureEmpty) as? EmptyStateView

    private val warningView: TextView?
        get() = view?.findViewById<View>(R.id.conversationsFragmentWarning) as? TextView

    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        // The intent's contents are not read; any broadcast matching the filter just notifies the
        // presenter.
        override fun onReceive(context: Context?, intent: Intent) {
            attachedPresenter?.onNotificationReceived()
        }
    }

    override fun openChannel(name: String, channelId: String) {
        hostActivity?.replaceFragment(MessagesFragment.newInstance(name = name, channelId = channelId), transitionType = TransitionType.HORIZONTAL)
    }

    private fun bindListeners() {
        // A null selection is treated as the active list, that is, archived = false.
        archivedFilter?.setSelectionListener { attachedPresenter?.setArchived(it?.value ?: false) }
        searchField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every text change sends the whole current text to the presenter, and null text
            // becomes an empty filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val presenter = attachedPresenter
                if (presenter != null) {
                    presenter.setFilter(s?.toString().orEmpty())
                }
            }
        })
    }

    /**
     * This only makes the field visible; it does not request focus.
     */
    override fun focusSearch() {
        searchField?.showView()
    }

    override fun hideSearch() {
        searchField?.hideView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate. If hostActivity or its di is null,
        // injectedPresenter stays uninitialised and every presenter call becomes a no-op.
        hostActivity?.di?.injectConversationsFragment(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Attaching here and detaching in onPause means presenter updates reach the view only
        // between resume and pause.
        attachedPresenter?.attach(this)
    }

    override fun setHeaderPrimary(primary: Boolean) {
        headerView?.isPrimary = primary
    }

    /**
     * The RecyclerView's own visibility is not changed anywhere in this class. Showing the list
     * only hides the empty state and restores the search field.
     */
    override fun showList() {
        emptyState?.hideView()
        searchField?.showView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.conversations_fragment, container, false)

    override fun onPause() {
        super.onPause()
        attachedPresenter?.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This removes the receiver registered in onViewCreated. It is skipped when the fragment
        // no longer has an activity.
        if (activity != null) {
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(notificationReceiver) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set before the header, decoration and receiver are set up, and listeners
        // are bound last, after the filter options exist.
        conversationList?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            recycler.adapter = ConversationsAdapter()
        }

        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.messages))
            conversationList?.addItemDecoration(DividerDecoration(activity))
            // Registration follows the view lifecycle: there is one registration per created view,
            // matched by the unregister in onDestroyView.
            LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, IntentFilter("NotificationReceived"))
        }
        emptyState?.apply {
            title = localize(R.string.noMessagesTitle)
            message = localize(R.string.noMessages)
        }

        // The option values map directly to the presenter's archived flag: Active sends false and
        // Archived sends true.
        archivedFilter?.setOptions(listOf(SelectOption(localize(R.string.messagesActive), value = false), SelectOption(localize(R.string.messagesArchived), value = true)))
        warningView?.text = localize(R.string.individualMessageWarning)

        bindListeners()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)

        // Only the id comes with the request, so the channel opens with an empty name. The request
        // is cleared on the host activity even when the id is null.
        if (request.target == Navigator.NavigationTarget.MessagingChannel) {
            request.id?.let { openChannel("", it) }
            hostActivity?.clearActiveNavigatorRequest()
        }
    }

    override fun refreshList() {
        // Rebinds every row. The adapter reads its count and items from the presenter, so this is
        // how presenter changes reach the screen.
        conversationList?.adapter?.notifyDataSetChanged()
    }

    override fun showEmptyState(imageResId: Int?, title: String, message: String) {
        emptyState?.apply {
            // A null imageResId is passed through to the empty state view unchanged.
            imageResource = imageResId
            this.title = title
            this.message = message
            showView()
        }
    }

    override fun showNoFeatureState(title: String, message: String) {
        // Hides the warning, filter and search. The list and the regular empty state are not
        // touched here.
        warningView?.hideView()
        archivedFilter?.hideView()
        searchField?.hideView()
        noFeatureEmptyState?.apply {
            this.title = title
            this.message = message
                showView()
        }
    }

    override fun openIndividualGroup(name: String, individualGroupId: String) {
        hostActivity?.replaceFragment(MessagesFragment.newInstance(name = name, individualGroupId = individualGroupId), transitionType = TransitionType.HORIZONTAL)
    }

    override val headerView: HeaderView?
        get() = view?.findViewById<View>(R.id.conversationsFragmentHeader) as? HeaderView

    inner class ConversationsAdapter : RecyclerView.Adapter<ConversationViewHolder>() {
        /**
         * Without a presenter the list shows no rows.
         */
        override fun getItemCount(): Int = attachedPresenter?.count ?: 0

        override fun getItemViewType(position: Int): Int = attachedPresenter?.getItemViewType(position) ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
            // View type 0, which is also the fallback when there is no presenter, inflates the
            // skeleton row. Any other value inflates the real conversation row.
            val layoutResource = when (viewType) {
                0 -> R.layout.conversation_item_skeleton
                else -> R.layout.conversation_item
            }
            val view = LayoutInflater.from(parent.context)
                    .inflate(layoutResource, parent, false)
            return ConversationViewHolder(view)
        }

        override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
            attachedPresenter?.renderItem(holder, position)
            // The listener is replaced on every bind and reads adapterPosition at click time, so a
            // moved row reports its current position rather than the one it was bound at.
            holder.itemView.setOnClickListener {
                attachedPresenter?.onItemClick(holder.adapterPosition)
            }
            holder.itemView.setRippleForeground()
        }
    }
}
