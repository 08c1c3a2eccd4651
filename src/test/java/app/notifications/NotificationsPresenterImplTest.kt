/*
 * Tests the notifications inbox presenter against a logged-in AccountStandIn. The presenter is
 * built on a NotificationsManager that shares the data manager, locale, localizer, Clock and
 * dispatcher. Rows are read back by calling renderItem with a capturing Binder, and the server's
 * view of the same notifications comes from the courier API. The tests cover listing by kind,
 * acknowledging all, opening a to-do, deleting one notification and the empty inbox.
 * RecordingNotificationsView turns every navigation call into a "kind id" string so each test can
 * compare a single list.
 */
package app.notifications

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.logging.Binder
import app.logging.LogSink
import app.logging.Notification2
import app.main.MainPresenterTest
import app.time.Clock
import kotlinx.coroutines.runBlocking
import navigation.Navigator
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
class NotificationsPresenterImplTest {

    private val standIn = AccountStandIn(MainPresenterTest.mainSeed())
    private val view = RecordingNotificationsView()
    private lateinit var presenter: NotificationsPresenterImpl

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        val manager = NotificationsManager(standIn.dataManager, standIn.localeInfo, standIn.localizer, Clock, standIn.dispatcher)
        presenter = NotificationsPresenterImpl(standIn.localeInfo, manager, Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Calls renderItem once for each position up to presenter.count, using a Binder that keeps the
     * notification it receives; bound!! throws if a position binds nothing.
     */
    private fun items(): List<Notification2> = (0 until presenter.count).map { position ->
        var bound: Notification2? = null
        presenter.renderItem(object : Binder {
            override fun bind(notification: Notification2, logSink: LogSink) { bound = notification }
        }, position)
        bound!!
    }

    private fun served() = runBlocking {
        // The server's notifications for the current individual, read straight from the API so the
        // tests check what was stored and not only what the presenter holds.
        standIn.dataManager.sessionStore.courierApi.getNotificationListAsync(standIn.session.individualId).await().data
    }

    @Test
    fun theInboxListsTheNotificationsByKind() {
        val items = items()
        // The seed holds n1, a to-do, then n2, a generic notification, and the inbox keeps that
        // order.
        assertEquals(listOf("n1", "n2"), items.map { it.id })
        assertTrue(items[0] is Notification2.TodoNotification)
        assertEquals("New to-do", (items[0] as Notification2.TodoNotification).getGenericTitle())
        assertEquals("Hello", (items[1] as Notification2.GenericNotification).getTitle())
        // Attaching with a non-empty inbox shows the list exactly once.
        assertEquals(listOf(true), view.listShown)
    }

    @Test
    fun markAllReadAcknowledgesEveryNotification() {
        var done = false
        // The completion callback runs only after the work queued on the dispatcher finishes, so
        // done is checked after awaitIdle.
        presenter.acknowledgeAll { done = true }
        presenter.awaitIdle()

        assertTrue(done)
        // Both notifications are acknowledged on the server, every local row is dismissed, and the
        // acknowledged broadcast is sent once.
        assertEquals(listOf(true, true), served().map { it.attributes.acknowledged })
        assertTrue(items().all { it.isDismissed })
        assertEquals(1, view.broadcasts)
    }

    @Test
    fun viewingATodoAcknowledgesItAndOpensTheTodo() {
        // Takes a notification id and a to-do id; only n1 gets acknowledged, and the view is asked
        // to open to-do t1.
        presenter.logTrace("n1", "t1")
        presenter.awaitIdle()

        assertEquals(listOf("todos t1"), view.opened)
        assertEquals(listOf(true, false), served().map { it.attributes.acknowledged })
    }

    @Test
    fun aSwipedNotificationIsDeleted() {
        // Position 1 is n2; afterwards the server and the presenter's rows both hold only n1.
        presenter.onNotificationClicked(1)
        presenter.awaitIdle()

        assertEquals(listOf("n1"), served().map { it.id })
        assertEquals(listOf("n1"), items().map { it.id })
    }

    @Test
    fun anEmptyInboxShowsTheEmptyState() {
        // Empties the server's notification records directly, then reattaches so the presenter
        // reloads the now empty inbox.
        standIn.server.store.records("courier/user-notifications").clear()

        presenter.detach()
        presenter.attach(view)
        presenter.awaitIdle()

        assertEquals(1, view.emptyShown)
    }
}

/**
 * Tests read its fields: navigation calls go into opened as "kind id" strings, while list,
 * empty-state and broadcast calls are counted or recorded separately.
 */
class RecordingNotificationsView : NotificationsView {
    val opened = mutableListOf<String>()
    val listShown = mutableListOf<Boolean>()
    var emptyShown = 0
    var broadcasts = 0

    override val internalName: String = "NotificationsFragment"
    override fun updateItem(position: Int) = Unit
    override fun showActions(id: String) { opened += "actions $id" }
    override fun showSynoDor(id: String) { opened += "carePlans $id" }
    override fun showAppointments(id: String) { opened += "appointments $id" }
    override fun showNotificationList(show: Boolean) { listShown += show }
    override fun showTarget(target: Navigator.NavigationTarget) { opened += "target $target" }
    override fun refreshList() = Unit
    override fun showTodos(id: String) { opened += "todos $id" }
    override fun showEmptyState() { emptyShown++ }
    override fun openUrl(url: String) { opened += "url $url" }
    override fun showError(message: String, onRetry: () -> Unit) { opened += "error $message" }
    override fun sendAcknowledgedBroadcast() { broadcasts++ }
}
