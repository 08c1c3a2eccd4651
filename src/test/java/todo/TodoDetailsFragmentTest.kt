package todo

import app.landing.AccountStandIn
import app.landing.hostFragment
import app.landing.waitUntil
import com.centivo.participant.R
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The to-do screen as the app hosts it, through MelmenexApp's component and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TodoDetailsFragmentTest {

    private val standIn = AccountStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun editsMadeBeforeTheAppWentToTheBackgroundAreKeptWhenItComesBack() {
        standIn.logIn()
        val fragment = TodoDetailsFragment.newInstance("todo-1")
        val host = hostFragment(fragment)
        val text = fragment.requireView().findViewById<TextInputView>(R.id.todoDetailsFragmentText)
        // Waiting for the server's text first means the edit cannot be overwritten later by this
        // first load.
        waitUntil { text.text == "Book your yearly eye exam" }

        text.text = "Book the eye exam for March"
        host.pause().stop().restart().resume()
        // The condition is never true, so the call waits out its whole 2000 limit. This gives any
        // reload started by the resume time to replace the text before the assertion.
        waitUntil(2000) { false }

        assertEquals("Book the eye exam for March", text.text)
    }
}
