/*
 * Checks FeedbackPresenter with a logged-in account and a view that logs its close and message
 * calls. Each test attaches the presenter, with an optional sent message, and submits feedback. It
 * then polls with waitForAnswer instead of awaitIdle. Results are read from calls and from the
 * identity/feedback-comments records on the server.
 */
package app.feedback

import android.app.Application
import app.landing.AccountStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackPresenterTest {

    private val standIn = AccountStandIn()
    private val calls = mutableListOf<String>()
    private val view = object : FeedbackView {
        override val internalName: String = "FeedbackDialog"
        override fun close() { calls += "close" }
        override fun showMessage(message: String) { calls += "message $message" }
    }
    private lateinit var presenter: FeedbackPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = FeedbackPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /** The presenter's coroutines are not tied to a view (its attach keeps no job), so this waits. */
    private fun waitForAnswer() {
        val end = System.currentTimeMillis() + 5000
        // The loop polls every 20 ms for up to 5 s and returns as soon as any call is recorded. On
        // timeout calls stays empty, and the assertions then fail.
        while (calls.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * Reads the attributes of every stored feedback comment.
     */
    private fun comments() = standIn.server.store.records("identity/feedback-comments").map { it.getAsJsonObject("attributes") }

    @Test
    fun feedbackIsSentAndThanked() {
        presenter.attach(view, null)
        presenter.submitFeedback("Billing: Late")
        waitForAnswer()

        assertEquals(listOf("Billing: Late"), comments().map { it.get("comment").asString })
        // With no given message, the default thanks text is shown.
        assertEquals(listOf("message Thanks for your feedback!"), calls)
    }

    @Test
    fun aGivenMessageIsShownOnceSent() {
        presenter.attach(view, "Your request was sent.")
        presenter.submitFeedback("Help")
        waitForAnswer()

        // A given message replaces the default thanks.
        assertEquals(listOf("message Your request was sent."), calls)
    }

    @Test
    fun aFailedSendClosesTheDialog() {
        // The server stops before attach, so sending fails and the dialog closes without a
        // message.
        standIn.server.stop()
        presenter.attach(view, null)
        presenter.submitFeedback("Help")
        waitForAnswer()

        assertEquals(listOf("close"), calls)
    }
}
