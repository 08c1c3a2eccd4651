/*
 * Checks the messages presenter on channels and broadcast groups. open seeds one channel with an
 * acknowledged message from the day before and an unread one from today, plus one broadcast in
 * group g1. It logs in, can stop the server afterwards, and attaches the presenter. Rows are read
 * by rendering each of count into a collector. The tests cover day headers, acknowledgement,
 * sending with an attachment, opening an attachment, group members, load failure, reattaching
 * after About, the feature switch and send enabling.
 */
package app.messages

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
import app.time.Clock
import com.centivo.participant.R
import com.melmenex.myhealth.util.ContextFileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesPresenterTest {

    // Wednesday 8 May 2024, 10:00 UTC
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-05-08T10:00:00Z"), ZoneOffset.UTC))
    private lateinit var standIn: AccountStandIn
    private val view = recorder<MessagesView>()
    private lateinit var presenter: MessagesPresenterImpl

    /**
     * Message m1 is already acknowledged and m2 isn't, so opening the channel must acknowledge m2.
     */
    private val seed = collections(
        channels = listOf(channel("c1", "Care team")),
        messages = listOf(
            message("m1", "c1", "Remember your walk", "2024-05-07 15:00:00", ack = true),
            message("m2", "c1", "How are you feeling?", "2024-05-08 08:30:00")
        ),
        broadcasts = listOf(broadcast("b1", "g1", "Walk", "Walking group meets Friday", "2024-05-08 07:00:00"))
    )

    /**
     * features is passed on to careSeed, so a test can seed a feature set without messaging.
     */
    private fun open(stopServer: Boolean = false, features: String? = null) {
        standIn = AccountStandIn(careSeed(seed, features)).start()
        standIn.logIn()
        // The server stops after logIn, so signing in succeeds and only the presenter's loads
        // fail.
        if (stopServer) standIn.server.stop()
        presenter = MessagesPresenterImpl(standIn.buildInfo, clock, standIn.localeInfo, standIn.dataManager,
            ContextFileManager(standIn.context), standIn.localizer, standIn.dispatcher)
        presenter.attach(view.view)
    }

    /**
     * Renders each of the presenter's count rows into a collector, in list order.
     */
    private fun rows() = BoundItems<MessageListItem>().also { b -> repeat(presenter.count) { presenter.renderItem(b, it) } }.items

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aChannelShowsItsDaysAndMessagesAndASentMessageWithAnAttachmentJoinsThem() {
        open()
        presenter.selectChannel("c1")
        presenter.awaitIdle()

        assertEquals("Care team", view.last("showToast"))
        // Each message follows a time header phrased against the clock's day, such as Yesterday at
        // 3:00 PM for m1.
        assertEquals(listOf(
            MessageListItem.Time("Yesterday at 3:00 PM"),
            MessageListItem.Message("m1", "Remember your walk", senderName = "Nora Nurse", senderId = "", time = "3:00 PM"),
            MessageListItem.Time("Today at 8:30 AM"),
            MessageListItem.Message("m2", "How are you feeling?", senderName = "Nora Nurse", senderId = "", time = "8:30 AM")
        ), rows())
        assertEquals(4, presenter.getItemViewType(1))
        // The newest message was unread: opening the channel acknowledges it.
        assertTrue(standIn.server.store.records("courier/messaging-messages").all { it.getAsJsonObject("attributes").get("ack").asBoolean })

        // A three-byte file in the context's cache directory is enough for the upload.
        val photo = File(standIn.context.cacheDir, "rash.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // uploadFile adds the file as an attachment and deleteMessage sets the draft text. The
        // last test shows deleteMessage is what toggles send.
        presenter.uploadFile(photo)
        presenter.deleteMessage("Better today, see photo")
        assertEquals(1, presenter.getAttachmentCount())
        presenter.sendClicked()
        presenter.awaitIdle()

        // The sent message joins the end of the list on the right side with its attachment, and
        // the pending attachments are cleared.
        val sent = rows().last() as MessageListItem.Message
        assertEquals("Better today, see photo", sent.message)
        assertEquals(false, sent.isLeft)
        assertEquals(listOf("rash.jpg"), sent.attachments.map { it.name })
        assertEquals(0, presenter.getAttachmentCount())
        assertTrue("onMessageSent" in view.names())

        // Opening the attachment reports its URL on the fake server and its content type through
        // showAttachmentError.
        presenter.attachmentClicked(sent.attachments.single().id)
        presenter.awaitIdle()
        val (url, contentType) = view.args("showAttachmentError").single()
        assertEquals("image/jpeg", contentType)
        assertTrue((url as String).startsWith(standIn.server.baseUrl))
    }

    @Test
    fun aBroadcastGroupListsItsBroadcastsAndItsMembers() {
        open()
        presenter.openConversation("g1")
        presenter.awaitIdle()

        assertEquals(listOf(
            MessageListItem.Time("Today at 7:00 AM"),
            MessageListItem.Broadcast("b1", "Nora Nurse", "Walk", "Walking group meets Friday", "7:00 AM")
        ), rows())
        // clearDraft passes the group's name and its member list to showMessages.
        presenter.clearDraft()
        assertEquals("Walking group", view.args("showMessages").single()[0])
        assertEquals(listOf("Nora Nurse", "Pat Walker"), (view.args("showMessages").single()[1] as List<*>).map { (it as app.messaging.ui.Member).name })
    }

    @Test
    fun aFailedBroadcastLoadShowsTheMessagesErrorAndEndsTheLoadingRows() {
        open(stopServer = true)
        presenter.openConversation("g1")
        presenter.awaitIdle()

        // With the server stopped, opening the group shows the messages error context.
        assertEquals(standIn.localize(R.string.genericErrorContextMessages), view.last("showGenericError"))
        assertEquals(3, presenter.getItemViewType(0))
    }

    @Test
    fun backFromAboutOffersAboutAgain() {
        open()
        presenter.selectChannel("c1")
        presenter.awaitIdle()
        // About replaces the channel's view; back makes the view anew and selects the same channel.
        presenter.detach()
        // The recorder is emptied so that only calls made after reattaching are checked.
        view.clear()
        presenter.attach(view.view)
        // Nothing is awaited here, so the expected hide call must happen during selectChannel
        // itself.
        presenter.selectChannel("c1")

        assertEquals("hideEmptyState", view.names().last { it == "hideEmptyState" || it == "hideMessageList" })
    }

    @Test
    fun withoutTheMessagingFeatureTheInputIsOff() {
        open(features = """{"health": true}""")

        // Only one setInputEnabled call is expected, and it is false.
        assertEquals(listOf(listOf<Any?>(false)), view.args("setInputEnabled"))
    }

    @Test
    fun sendIsOfferedOnlyWithTextOrAFile() {
        open()
        presenter.selectChannel("c1")
        presenter.awaitIdle()
        view.clear()

        // Text enables send, and then an empty draft dismisses the keyboard. No other view call is
        // expected.
        presenter.deleteMessage("Hi")
        presenter.deleteMessage("")
        assertEquals(listOf("enableSend", "dismissKeyboard"), view.names())
    }
}
