/*
 * Drives InterviewPresenter against a logged-in AccountStandIn and a RecordingView of
 * InterviewDetailView, and reads the presenter's effects only from the recorded call strings. Most
 * tests begin with start(), which opens interview-1 at question-1 and then waits with awaitIdle so
 * the first question has loaded before anything is checked. Actions whose effect comes from
 * dispatched work, such as onRetry, onTextAnswer and hideProgress, are each followed by awaitIdle.
 * setUp logs in before it builds the presenter, and tearDown detaches the presenter before it
 * stops the account.
 */
package com.melmenex.myhealth.ui.interviews

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.landing.themedActivity
import app.time.Clock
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
class InterviewPresenterTest {

    private val standIn = AccountStandIn()
    /**
     * Each recorded call is one string: the method name, a space, then its arguments, as in
     * showErrorMessage followed by the question text.
     */
    private val recording = RecordingView(InterviewDetailView::class.java)
    private lateinit var presenter: InterviewPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = InterviewPresenter(Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Without awaitIdle, the first question's text might not yet be in recording.calls when a test
     * reads it.
     */
    private fun start() {
        presenter.startInterview(recording.view, "interview-1", "question-1", false)
        presenter.awaitIdle()
    }

    @Test
    fun answeringEveryQuestionFinishesTheInterview() {
        start()
        // The first question reaches the view through a showErrorMessage call that carries its
        // text.
        assertTrue(recording.calls.contains("showErrorMessage How did you sleep this week?"))

        // Text set through showError and submitted with onRetry moves on to the second question,
        // which also arrives as showErrorMessage, together with a showQuestions call.
        presenter.showError("Quite well")
        presenter.onRetry()
        presenter.awaitIdle()
        assertTrue(recording.calls.contains("showErrorMessage How active were you?"))
        assertTrue("showQuestions" in recording.names())

        // Answering the last question through onTextAnswer makes showMessage with the interview id
        // the final recorded call.
        presenter.onTextAnswer("high")
        presenter.awaitIdle()
        assertEquals("showMessage interview-1", recording.calls.last())
    }

    @Test
    fun anEmptyTextAnswerOffersSkipAndATypedOneEnablesSubmit() {
        start()
        // Clearing the record leaves only the calls caused by the two texts, so the whole list can
        // be compared exactly.
        recording.calls.clear()

        presenter.showError("")
        presenter.showError("Fine")

        // An empty text records showRetry then showEmptyState, and a typed one records
        // showInterviewComplete; no awaitIdle is needed, so these calls are made at once.
        assertEquals(listOf("showRetry", "showEmptyState", "showInterviewComplete"), recording.calls)
    }

    @Test
    fun aNumberOutsideItsBoundsIsNotSent() {
        // The interview is fetched with retakeInterview on the account's overlordApi so the test
        // can choose a question by its server id; runBlocking waits for the result.
        val retake = standIn.dataManager.sessionStore.overlordApi
        val interview = kotlinx.coroutines.runBlocking {
            retake.retakeInterview("profile-checkin", com.melmenex.myhealth.models.overlord.InterviewRetakeRequest("me")).await()
        }
        val questions = interview.data.attributes.questions.orEmpty()
        // Going by the expected message, questions[1] takes a number from 0 to 20; orEmpty turns a
        // missing list into an index failure here.
        presenter.startInterview(recording.view, interview.data.id, questions[1].id, false)
        presenter.awaitIdle()
        recording.calls.clear()

        presenter.showError("42")
        presenter.onRetry()
        presenter.awaitIdle()

        // 42 is above the upper bound of 20, so the last call is showSubtitle with the range
        // message and the answer is not sent.
        assertEquals("showSubtitle Please enter a number between 0 and 20.", recording.calls.last())
    }

    @Test
    fun closingDismissesTheInterviewAndEndsTheDialog() {
        start()

        // hideProgress ends in the same final showMessage with the interview id that follows the
        // last answer.
        presenter.hideProgress()
        presenter.awaitIdle()

        assertEquals("showMessage interview-1", recording.calls.last())
    }

    @Test
    fun theBackKeyClosesAnInterviewThatDoesNotBlock() {
        // The dialog is given the test's presenter, so it runs against the logged-in account.
        val dialog = InterviewDialog(themedActivity(), "interview-1", "question-1", false).also { it.presenter = presenter }
        dialog.show()
        presenter.awaitIdle()

        // With false as the last constructor argument, onBackPressed leaves the dialog no longer
        // showing.
        dialog.onBackPressed()

        assertFalse(dialog.isShowing)
    }
}
