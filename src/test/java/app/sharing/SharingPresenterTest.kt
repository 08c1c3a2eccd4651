/*
 * Tests SharingPresenter sharing records by e-mail, stopping a share, and reporting failed loads
 * and failed shares. setUp logs in, attaches and waits until the first load of shared records has
 * finished, so each test starts from that state. The view keeps the last shown records in shown
 * and appends its other calls to calls.
 */
package app.sharing

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.sharing.SharedIndividual
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharingPresenterTest {

    private val standIn = AccountStandIn()
    private val calls = mutableListOf<String>()
    private var shown: List<Record<SharedIndividual>> = emptyList()
    private val view = object : SharedRecordsView {
        override val internalName: String = "SharingFragment"
        override fun showSharedRecords(records: ArrayList<Record<SharedIndividual>>) { shown = records }
        override fun showShareLink(link: String) { calls += "shareFailed $link" }
        override fun showShareError(link: String) { calls += "shared $link" }
        override fun showShareStatus(link: String, status: Boolean) { calls += "status $link $status" }
    }
    private lateinit var presenter: SharingPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = SharingPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun recordsAreSharedByEmailAndSharingIsStopped() {
        assertEquals(emptyList<Record<SharedIndividual>>(), shown)

        presenter.shareClicked("jo.chen@example.org")
        presenter.awaitIdle()

        assertEquals(listOf("shared jo.chen@example.org"), calls)
        // The new share comes back as one record whose individual is the session's own.
        assertEquals(listOf(standIn.session.individualId), shown.map { it.attributes.individualId })

        // single() also fails the test unless exactly one record is shown.
        presenter.stopSharingClicked(shown.single().id)
        presenter.awaitIdle()
        assertEquals(emptyList<Record<SharedIndividual>>(), shown)
    }

    @Test
    fun aFailedLoadOffersARetry() {
        // The server stops after the first load, so only the retry's reload fails.
        standIn.server.stop()

        presenter.retry()
        presenter.awaitIdle()

        assertEquals(listOf("status Something went wrong loading the people you share with. true"), calls)
    }

    @Test
    fun aFailedShareIsShownOnTheEmailField() {
        standIn.server.stop()

        presenter.shareClicked("pat@example.org")
        presenter.awaitIdle()

        assertEquals(listOf("shareFailed Your data could not be shared. Please try again."), calls)
    }
}
