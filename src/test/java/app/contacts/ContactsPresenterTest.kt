package app.contacts

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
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
class ContactsPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(ContactsView::class.java)
    private lateinit var presenter: ContactsPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = ContactsPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun tappingAContactDialsItsNumber() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        assertEquals(2, presenter.count)
        // Clicks each position in turn and keeps the view call that click produced.
        val numbers = (0 until presenter.count).map { position ->
            presenter.onItemClick(position)
            recording.calls.last()
        }
        // Compared as a set, because the order of the two contacts is not asserted.
        assertEquals(setOf("callNumber 555-0100", "callNumber 555-0123"), numbers.toSet())
    }

    @Test
    fun placeholdersCanNotBeCalled() {
        // Before any load, position 0 is a placeholder, so clicking it must produce no view call.
        presenter.onItemClick(0)

        assertTrue(recording.calls.isEmpty())
        assertEquals(0, presenter.getItemViewType(0))
    }
}
