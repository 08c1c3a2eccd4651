/*
 * Loads the user's conversations from the messaging API and presents them in a list view, with one
 * row per channel or broadcast record. attach checks the messaging feature: when it is on, it
 * marks the list as loading and starts a fetch; when it is off, it shows a no-feature message. A
 * filter change, an archive toggle or an incoming notification each relaunches fetchConversations,
 * which replaces records and switches the view to its list, empty or error state. While loading is
 * true, the list shows three placeholder rows of view type 0, and renderItem and onItemClick do
 * nothing.
 */
package app.conversations

import app.data.DataManager
import app.prefs.Feature
import app.prefs.FeatureChecker
import app.time.Clock
import app.time.DateFormat
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.messaging.CommunicationMessageRecord
import com.melmenex.myhealth.models.messaging.MessagingChannel
import com.melmenex.myhealth.models.messaging.MessagingChannelRecord
import com.melmenex.myhealth.models.messaging.MulticastRecord
import com.melmenex.myhealth.models.user.SharingInfo
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatCount
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.isSameDayAsToday
import com.melmenex.myhealth.util.isSameYearAsNow
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.ui.list.ItemBinder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConversationsPresenterImpl(
    dataManager: DataManager,
    private val buildInfo: BuildInfo,
    private val tardis: Clock,
    private val localeInfo: LocaleInfo,
    private val features: FeatureChecker,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ConversationsView>(dataManager, i18n, dispatcher), ConversationsPresenter {

    /**
     * Holds the last successful response; list indices resolve against it with getOrNull, so an
     * out-of-range index yields null and nothing happens.
     */
    private var records: List<CommunicationMessageRecord> = emptyList()
    private var pageCursor: String? = null
    /**
     * Only attach sets this to true; a fetch clears it on success or failure, so later refetches
     * keep the old rows visible until new data arrives.
     */
    private var loading: Boolean = false
    private var archived: Boolean = false
    private var filter = ""
    /**
     * Pending debounced search, kept so the next keystroke can cancel it.
     */
    private var filterJob: Job? = null
    private val repository = dataManager.sessionStore.courierApi

    override fun onNotificationReceived() {
        view?.let { launch { fetchConversations(it) } }
    }

    override fun attach(view: ConversationsView) {
        super.attach(view)

        if (features.isEnabled(Feature.MESSAGING)) {
            loading = true
            launch {
                fetchConversations(view)
            }

            view.setHeaderPrimary(prefs.isSameIndividual())
        } else {
            // The first sharing entry of type "organization" supplies the orgName placeholder, or
            // a blank if it has no displayName.
            val featureUnavailableOrganization: SharingInfo? =
                prefs.getUserRecord()?.attributes?.sharedWith?.find { it.type == "organization" }
            if (featureUnavailableOrganization != null) {
                view.showNoFeatureState(
                    title = localize(
                        R.string.messagesFeatureNotAvailableOrganization,
                        mapOf(
                            "orgName" to (featureUnavailableOrganization.displayName
                                ?: "")
                        )
                    ),
                    message = localize(R.string.featureNotAvailableAskCareTeam)
                )
            } else {
                // Without a sharing organization there is no follow-up message, so the second text
                // is blank.
                view.showNoFeatureState(
                    localize(R.string.messagesFeatureNotAvailableAccount),
                    ""
                )
            }
        }
    }

    override fun setFilter(filter: String) {
        // An unchanged filter returns early, so a pending search is neither cancelled nor
        // restarted.
        if (filter == this.filter) {
            return
        }

        this.filter = filter
        // If "a" and then "ab" are typed within 250 ms, the first job is cancelled during its
        // delay and only one fetch runs, reading "ab".
        filterJob?.cancel()

        // Debounce typing before searching
        view?.let {
            filterJob = launch {
                delay(250)
                fetchConversations(it)
            }
        }
    }

    override fun renderItem(view: ItemBinder<ConversationItem>, index: Int, countProvider: () -> Int) {
        if (loading) {
            return
        }

        // Records of any other type bind nothing.
        when (val item = records.getOrNull(index)) {
            is MessagingChannelRecord -> bindChannelRecord(view, item)
            is MulticastRecord -> bindMulticastRecord(view, item)
        }
    }

    private fun bindChannelRecord(view: ItemBinder<ConversationItem>, item: MessagingChannelRecord) {
        val attrs = item.attributes
        // Starts from the channel's creation time and is replaced by the last message's posted
        // time when a last message exists.
        var createdAt = attrs.createdAt
        val lastMessage = attrs.lastMessage?.let {
            createdAt = it.postedTime
            it.message.orEmpty()
        } ?: ""
        var icon: Int? = null
        var initials: List<String>? = null

        // Resolve icon based on subscription type
        if (item.attributes.subscriptionType == "single") {
            icon = R.drawable.ic_ico_care_team_message
        } else {
            if (attrs.individualGroupId == null) {
                initials = subscriberInitials(attrs)
            } else {
                icon = R.drawable.ic_ico_group_message
            }
        }

        view.setItem(
            ConversationItem(
                name = attrs.name,
                lastMessage = lastMessage,
                time = createdAt.formatTimestamp(),
                unread = if (attrs.callerHasNewMessage) formatCount(attrs.callerNewMessageCount) else "",
                icon = icon,
                initials = initials
            )
        )
    }

    /**
     * Broadcasts show the group name and the push body as the preview, with no unread badge.
     */
    private fun bindMulticastRecord(view: ItemBinder<ConversationItem>, item: MulticastRecord) {
        val attrs = item.attributes
        view.setItem(
            ConversationItem(
                name = attrs.individualGroup.name,
                lastMessage = item.attributes.data.fcm.body,
                time = attrs.createdAt.formatTimestamp(),
                icon = R.drawable.ic_ico_broadcast_message
            )
        )
    }

    override val count: Int get() {
        return if (loading) 3 else records.size
    }

    override fun getItemViewType(index: Int): Int {
        // Type 0 marks placeholder rows and type 1 marks real rows, matching the count returned
        // while loading.
        return if (loading) 0 else 1
    }

    /**
     * Returns two initials: subscribers [A, B] give [A, B]; [A] gives [A, the channel's
     * userInitials]; an empty list gives two blanks.
     */
    private fun subscriberInitials(channel: MessagingChannel): List<String> {
        channel.subscribers.run {
            return listOf(
                if (isNotEmpty()) this[0].initials else "",
                if (size > 1) this[1].initials else if (size == 1) channel.userInitials else ""
            )
        }
    }

    override fun onItemClick(index: Int) {
        if (loading) {
            return
        }

        // Channels open by name and record id, and broadcasts open by group name and
        // individualGroupId.
        when (val item = records.getOrNull(index)) {
            is MessagingChannelRecord -> view?.openChannel(item.attributes.name, item.id)
            is MulticastRecord -> view?.openIndividualGroup(item.attributes.individualGroup.name, item.attributes.individualGroupId)
            else -> return
        }
    }

    override fun setArchived(showArchived: Boolean) {
        // Only a real change triggers a refetch.
        if (showArchived != archived) {
            archived = showArchived
            view?.let { launch { fetchConversations(it) } }
        }
    }

    private suspend fun fetchConversations(view: ConversationsView) {
        // The request uses values read before the suspend call; the empty-state branch below reads
        // the live filter and archived fields through the outer this.
        val individualId = prefs.individualId
        val archived = archived
        // An empty filter is sent as null.
        val filter = if (filter.isEmpty()) null else filter
        val pageCursor = pageCursor

        // Errors thrown by the request or by await go to onFailure instead of propagating.
        runCatching {
            repository.getCommunicationMessages(individualId, archived, filter, pageCursor)
                .await()
        }.onSuccess { response ->
            loading = false
            records = response.data
            // Refreshing first lets the list drop the placeholder count before the state switch.
            view.refreshList()
            if (records.isEmpty()) {
                var emptyText = localize(R.string.noMessagesTitle)
                var emptySubtext = localize(R.string.noMessages)
                // Without a filter, the empty image appears and search is hidden, with
                // archive-specific texts when archived is set; with a filter, a no-results title
                // appears with no image or subtext.
                val emptyImg: Int? = if (this@ConversationsPresenterImpl.filter.isEmpty()) {
                    if (this@ConversationsPresenterImpl.archived) {
                        emptyText = localize(R.string.noArchivedMessagesTitle)
                        emptySubtext = localize(R.string.noArchivedMessages)
                    }
                    view.hideSearch()
                    R.drawable.ic_img_messages_empty
                } else {
                    emptyText = localize(R.string.noSearchResults)
                    emptySubtext = ""
                    null
                }
                view.showEmptyState(emptyImg, emptyText, emptySubtext)
            } else {
                view.showList()
                view.refreshList()
            }
        }.onFailure { error ->
            loading = false
            // Targets the currently attached view rather than the view passed in.
            this.view?.showGenericError(localize(R.string.genericErrorContextConversations))
            recordEvent(ApiError(error))
        }
    }

    private fun String.formatDate(format: DateFormat): String {
        // Parses the server string into local time using the injected clock, then formats it in
        // the device locale.
        return this.parseServerDateTimeToLocal(tardis).formatDateTime(format, localeInfo.instance)
    }

    /**
     * Formats a server timestamp as a time of day if it is today, otherwise as a date
     */
    private fun String.formatTimestamp(): String {
        // For example, a timestamp from today shows a time of day, one from earlier this year
        // shows a date without the year, and an older one shows the full medium date.
        return when {
            isSameDayAsToday(tardis) -> formatDate(DateFormat.Time)
            isSameYearAsNow(tardis) -> formatDate(DateFormat.DateMediumNoYear)
            else -> formatDate(DateFormat.DateMedium)
        }
    }
}
