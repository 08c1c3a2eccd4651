/*
 * Checks ErrorPresenter with a hand-written ErrorView. The view logs close and label calls into
 * calls and keeps the arguments of the last showFeedbackDialog call in feedback. setUp starts the
 * server without logging in. It attaches the presenter with the localized sign-out error context,
 * and a support request carries that context as its subject.
 */
package app.error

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
class ErrorPresenterTest {

    private val standIn = AccountStandIn()
    private val calls = mutableListOf<String>()
    /**
     * Stays empty until showFeedbackDialog runs, and each call replaces the whole map.
     */
    private var feedback: Map<String, Any?> = emptyMap()
    private val view = object : ErrorView {
        override val internalName: String = "GenericErrorDialog"
        override fun close() { calls += "close" }
        override fun setContactLabel(label: String) { calls += "label $label" }
        override fun showFeedbackDialog(title: String, subject: String?, initialText: String?, sentMessage: String?, extra: String?, submitAlways: Boolean) {
            feedback = mapOf("title" to title, "subject" to subject, "initialText" to initialText, "sentMessage" to sentMessage, "extra" to extra, "submitAlways" to submitAlways)
        }
    }
    private lateinit var presenter: ErrorPresenter

    @Before
    fun setUp() {
        standIn.start()
        presenter = ErrorPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        // The second argument is the error context that later becomes the support request's
        // subject.
        presenter.attach(view, standIn.localize(com.centivo.participant.R.string.genericErrorContextSignOut))
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun aSupportRequestCarriesTheErrorContext() {
        presenter.onSupportRequested()

        assertEquals(standIn.localize(com.centivo.participant.R.string.supportRequestTitle), feedback["title"])
        // The subject is compared as literal English, so this depends on the default strings.
        assertEquals("Something went wrong while signing out.", feedback["subject"])
        // No initial text is given.
        assertEquals(null, feedback["initialText"])
        assertEquals(standIn.localize(com.centivo.participant.R.string.supportRequestAdditionalInformation), feedback["extra"])
        assertEquals(standIn.localize(com.centivo.participant.R.string.supportRequestSubmitted), feedback["sentMessage"])
        assertEquals(true, feedback["submitAlways"])
    }

    @Test
    fun theDialogNamesTheSupportAndClosesOnOkay() {
        presenter.onOkayClicked()

        // The contact label is composed from the localized company_name string. Pressing okay
        // closes the dialog only after the label has been set.
        assertEquals(listOf("label Contact ${standIn.localize(com.centivo.participant.R.string.company_name)} support", "close"), calls)
    }
}
