package app.conversations

import android.app.Application
import app.careplan.BoundItems
import app.careplan.careSeed
import app.careplan.recorder
import app.conversations.MessagingSeed.broadcast
import app.conversations.MessagingSeed.channel
import app.conversations.MessagingSeed.collections
import app.conversations.MessagingSeed.message
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.FeatureChecker
import app.time.Clock
import com.centivo.participant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationsPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<ConversationsView>()
    private lateinit var presenter: ConversationsPresenterImpl

    /**
     * c1 is an active single channel with one message today. c2 is archived, from 2023, with three
     * subscribers. b1 is a broadcast to group g1 on 2 March.
     */
    private val seed = collections(
        channels = listOf(
            channel("c1", "Care team"),
            channel("c2", "Old questions", type = "multiple", archived = true, createdAt = "2023-11-20 14:00:00",
                subscribers = MessagingSeed.subscriber("n1", "Nora", "Nurse") + "," + MessagingSeed.subscriber("d2", "Dan", "Doctor") + "," +
                    MessagingSeed.subscriber("individual-sam", "Sam", "Sample"))
        ),
        messages = listOf(message("m1", "c1", "How are you feeling?", "2024-05-08 08:30:00")),
        broadcasts = listOf(broadcast("b1", "g1", "Walk", "Walking group meets Friday", "2024-03-02 10:00:00"))
    )

    /**
     * messaging is what the FeatureChecker reports for the account.
     */
    private fun open(messaging: Boolean = true) {
        standIn = AccountStandIn(careSeed(seed)).start()
        standIn.logIn()
        presenter = ConversationsPresenterImpl(standIn.dataManager, standIn.buildInfo, clock, standIn.localeInfo,
            FeatureChecker { messaging }, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()
    }

    /**
     * Renders every position the presenter counts into a fresh BoundItems and returns the bound
     * rows in order.
     */
    private fun rows() = BoundItems<ConversationItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theInboxListsActiveChannelsAndBroadcastsNewestFirst() {
        open()

        // The message from 08:30 today shows a clock time and sorts above the March broadcast,
        // which shows a month and day only.
        assertEquals(listOf(
            ConversationItem("Care team", "How are you feeling?", "8:30 AM", "1", R.drawable.ic_ico_care_team_message),
            ConversationItem("Walking group", "Walking group meets Friday", "Mar 2", icon = R.drawable.ic_ico_broadcast_message)
        ), rows())
        // Of the list calls, the last two must be showList followed by refreshList.
        assertEquals(listOf("showList", "refreshList"), view.names().filter { it == "showList" || it == "refreshList" }.takeLast(2))

        presenter.onItemClick(0)
        presenter.onItemClick(1)
        // A channel row opens by its name and channel id. A broadcast row opens its group by the
        // group name and the id g1.
        assertEquals(listOf("Care team", "c1"), view.args("openChannel").single())
        assertEquals(listOf("Walking group", "g1"), view.args("openIndividualGroup").single())
    }

    @Test
    fun archivedChannelsShowTheYearAndTheSubscribersInitials() {
        open()
        presenter.setArchived(true)
        presenter.awaitIdle()

        // Being from a previous year, c2's date carries the year, and with no messages its text is
        // empty. Only the first two subscribers give initials, so individual-sam gets none.
        assertEquals(listOf(ConversationItem("Old questions", "", "Nov 20, 2023", initials = listOf("NN", "DD"))), rows())
    }

    @Test
    fun aSearchWithoutMatchesShowsTheNoResultsText() {
        open()
        presenter.setFilter("dentist")
        // Lets any delay before the filter takes effect pass, so awaitIdle sees the filtered load.
        Thread.sleep(400)
        presenter.awaitIdle()

        assertEquals(0, presenter.count)
        assertEquals(listOf(null, standIn.localize(R.string.noSearchResults), ""), view.args("showEmptyState").last())
    }

    @Test
    fun aFailedLoadShowsTheConversationsErrorAndNoPlaceholders() {
        standIn = AccountStandIn(careSeed(seed)).start()
        standIn.logIn()
        // The server stops after login but before the presenter loads, so the first load fails.
        standIn.server.stop()
        presenter = ConversationsPresenterImpl(standIn.dataManager, standIn.buildInfo, clock, standIn.localeInfo,
            FeatureChecker { true }, standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
        presenter.awaitIdle()

        assertEquals(standIn.localize(R.string.genericErrorContextConversations), view.last("showGenericError"))
        assertEquals(0, presenter.count)
    }

    @Test
    fun withoutTheMessagingFeatureTheAccountIsToldSo() {
        open(messaging = false)

        // The presenter gives no rows and passes the not-available text with an empty second
        // argument.
        assertEquals(listOf(standIn.localize(R.string.messagesFeatureNotAvailableAccount), ""), view.args("showNoFeatureState").single())
        assertEquals(0, presenter.count)
    }
}
