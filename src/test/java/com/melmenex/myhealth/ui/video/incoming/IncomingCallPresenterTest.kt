/*
 * Tests IncomingCallPresenter, which shows who is calling on a video channel and polls that
 * channel through a timer the view owns. RecordingView records each call and keeps the last
 * arguments of each, and timerFires runs the callback handed to startTimer by hand, so a poll
 * happens only when a test asks for it. Server state is changed between polls by editing the
 * channel JSON in the store. tearDown detaches only if the presenter is still attached, because
 * one test detaches it itself.
 */
package com.melmenex.myhealth.ui.video.incoming

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IncomingCallPresenterTest {

    private lateinit var standIn: AccountStandIn
    private lateinit var presenter: IncomingCallPresenter
    private val view = RecordingView(Contract.View::class.java)

    @Before
    fun setUp() {
        standIn = AccountStandIn().start()
        standIn.logIn()
        presenter = IncomingCallPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        if (presenter.isAttached()) presenter.detach()
        standIn.stop()
    }

    /**
     * Returns the store's own channel attributes, so an edit made here is what the next poll
     * reads.
     */
    private fun channel() = standIn.server.store.find("courier/video-channels", "video-1")!!.getAsJsonObject("attributes")

    /** Runs the poll the presenter scheduled through the view's timer, as the dialog's handler does. */
    @Suppress("UNCHECKED_CAST")
    private fun timerFires() {
        (view.lastArgs["startTimer"]!![1] as () -> Unit).invoke()
        // The callback is startTimer's second argument; awaiting idle after invoking it lets the
        // poll's fetch finish before the view is read.
        presenter.awaitIdle()
    }

    @Test
    fun theRingingPromptShowsTheCallerAndKeepsPollingWhileTheChannelIsOpen() {
        presenter.attach(view.view, "video-1", "video-participant-2")
        presenter.awaitIdle()
        assertTrue(view.calls.contains("setName Riley Park"))
        assertTrue(view.calls.contains("setOrgName Springfield Family Clinic"))
        // The first startTimer argument, the delay, is 1000.
        assertEquals(listOf(1000), view.lastArgs["startTimer"]!!.take(1))

        // Caller info is shown once, not again on each poll.
        timerFires()
        // setName is still called just once after a poll.
        assertEquals(1, view.calls.count { it.startsWith("setName") })
        assertFalse(view.names().contains("close"))
    }

    @Test
    fun thePromptClosesOnceTheCallIsNoLongerOpen() {
        presenter.attach(view.view, "video-1", "video-participant-2")
        presenter.awaitIdle()
        // The caller hung up (or the call was taken elsewhere): the channel leaves the "open" state.
        channel().addProperty("channel-state", "closed")
        // Counting startTimer calls before the poll shows that a closed channel closes the prompt
        // without scheduling another poll.
        val timersBefore = view.names().count { it == "startTimer" }
        timerFires()
        assertTrue(view.names().contains("close"))
        assertEquals(timersBefore, view.names().count { it == "startTimer" })
    }

    @Test
    fun aFailedFetchKeepsPollingAndDetachClearsTheCaller() {
        // A channel that cannot be loaded neither closes the prompt nor sets a caller, and a timer
        // is still started.
        presenter.attach(view.view, "no-such-channel", "video-participant-2")
        presenter.awaitIdle()
        assertFalse(view.names().contains("close"))
        assertTrue(view.names().contains("startTimer"))
        assertFalse(view.names().contains("setName"))

        // detach clears the name, organisation and photo on the view.
        presenter.detach()
        assertTrue(view.names().containsAll(listOf("clearName", "clearOrgName", "clearPhoto")))
    }
}
