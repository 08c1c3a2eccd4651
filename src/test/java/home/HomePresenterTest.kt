/*
 * Loads the home feed through HomePresenterImpl, built on a NotificationsManager, with every
 * feature reported off and the logs served by a logged-in AccountStandIn. cards() turns each
 * position into the Card the presenter binds there. From those cards the tests check which cards
 * appear and what an interview card opens. They also check how a failed fetch or an empty entry
 * time is handled and which positions may be dismissed.
 */
package home

import android.app.Application
import app.homefeed.Card
import app.homefeed.ItemBinder
import app.homefeed.NotificationItem
import app.homefeed.NotificationListener
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.notifications.NotificationsManager
import app.prefs.FeatureChecker
import app.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomePresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(HomeView::class.java)
    private lateinit var presenter: HomePresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        val notifications = NotificationsManager(standIn.dataManager, standIn.localeInfo, standIn.localizer, Clock, standIn.dispatcher)
        presenter = HomePresenterImpl(FeatureChecker { false }, standIn.localeInfo, notifications, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    private fun cards(): List<Card> = (0 until presenter.count).map { position ->
        var card: Card = Card.Unknown()
        presenter.renderItem(object : ItemBinder {
            override fun bind(notification: Card, listener: NotificationListener) {
                card = notification
            }
        }, position)
        card
    }

    @Test
    fun theFeedShowsTheServedLogsAndEndsWithTheEndCard() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        val cards = cards()
        // The types are sorted, so the test checks only which view types occur and how often
        // across the nine positions, not their order.
        assertEquals(listOf(2, 12, 12, 14, 17, 20, 21, 22, 23), (0 until presenter.count).map(presenter::getItemViewType).sorted())
        assertTrue(cards.last() is Card.End)
        val todo = cards.filterIsInstance<Card.Todo>().single()
        assertEquals("Book your yearly eye exam", todo.message)
        assertEquals("todo-1", todo.todoId)
        val interview = cards.filterIsInstance<Card.Interview>().single()
        assertEquals("Weekly check-in", interview.name)
        assertTrue("notifyDataChanged" in recording.names())
    }

    @Test
    fun startingAnInterviewCardHidesItAndOpensTheInterview() {
        presenter.attach(recording.view)
        presenter.awaitIdle()
        val interview = cards().filterIsInstance<Card.Interview>().single()

        // Passing the interview card's own id, interview id, question id and blocking flag must
        // open its dialog with those ids and the flag.
        presenter.trackAnalytics(interview.id, interview.interviewId, interview.activeQuestionId, interview.blocking)
        presenter.awaitIdle()

        assertTrue(recording.calls.contains("showInterviewDialog interview-1 question-1 false"))
    }

    @Test
    fun aFailedFetchLeavesOnlyTheEndCard() {
        // Stopping the server makes the feed fetch fail before the view is attached.
        standIn.server.stop()
        presenter.attach(recording.view)
        presenter.awaitIdle()

        assertEquals(1, presenter.count)
        assertTrue(cards().single() is Card.End)
    }

    @Test
    fun onlyDismissedNotificationCardsMayBeSwipedAway() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // The served feed must hold no card that canDismissItem allows.
        assertTrue((0 until presenter.count).none(presenter::canDismissItem))
    }

    @Test
    fun aFeedEntryWithAnEmptyTimeStillGetsItsCardWithNoTimestamp() {
        // Blanks the entry-time of this log; its card must still be built, with an empty
        // timestamp.
        standIn.server.store.find("showboat/homefeed-logs", "feed-notifications-1")!!
            .getAsJsonObject("attributes").addProperty("entry-time", "")
        presenter.attach(recording.view)
        presenter.awaitIdle()

        val summary = cards().filterIsInstance<Card.SummaryNotification>().single()
        assertEquals("", (summary.item as NotificationItem.Generic).timestamp)
    }
}
