/*
 * Checks SwitchAccountPresenter's list of accounts shared with the logged-in user. setUp builds
 * the presenter but does not attach it. Each test can therefore seed the session's user record
 * with shareAccount first, then attach and wait with awaitIdle. RecordingView records the calls on
 * a SwitchAccountView by name.
 */
package accounts.switcher

import android.app.Application
import app.landing.AccountStandIn
import app.landing.RecordingView
import app.landing.awaitIdle
import app.prefs.PrefKey
import com.melmenex.myhealth.models.user.SharedIndividual
import com.melmenex.myhealth.models.user.User
import com.melmenex.myhealth.models.user.UserRecord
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
class SwitchAccountPresenterTest {

    private val standIn = AccountStandIn()
    private val recording = RecordingView(SwitchAccountView::class.java)
    private lateinit var presenter: SwitchAccountPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = SwitchAccountPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Stores a user with one additional individual, Alex Sample with id individual-alex, under
     * USER_INFO, and that record is what the presenter lists.
     */
    private fun shareAccount() {
        val user = User(firstName = "Sam", lastName = "Sample",
            additionalIndividuals = listOf(SharedIndividual("Alex", "Sample", "individual-alex", "2012-06-01")))
        standIn.session.setUserRecord(PrefKey.USER_INFO, UserRecord("user-1", user))
    }

    @Test
    fun pickingASharedAccountMakesItTheCurrentOne() {
        shareAccount()
        presenter.attach(recording.view)
        presenter.awaitIdle()
        // Finds Alex's row by rendering each position through an ItemBinder and comparing names,
        // so the test does not depend on row order.
        val alex = (0 until presenter.count).first { position ->
            var name = ""
            presenter.renderItem(object : app.ui.list.ItemBinder<SharedAccountItem> {
                override fun setItem(item: SharedAccountItem) { name = item.name }
            }, position)
            name == "Alex Sample"
        }

        presenter.onItemClick(alex)

        // Clicking the row makes the shared individual's id the session's individualId.
        assertEquals("individual-alex", standIn.session.individualId)
    }

    @Test
    fun accountsShowTheListAndNoEmptyState() {
        shareAccount()
        presenter.attach(recording.view)
        presenter.awaitIdle()

        assertTrue(recording.names().containsAll(listOf("showList", "hideEmptyState")))
        assertTrue("showEmptyState" !in recording.names())
    }

    @Test
    fun noAccountsShowTheEmptyState() {
        presenter.attach(recording.view)
        presenter.awaitIdle()

        // With no user record seeded there are no rows, and only the empty state is shown.
        assertEquals(0, presenter.count)
        assertTrue(recording.names().containsAll(listOf("showEmptyState", "hideList")))
        assertTrue("showList" !in recording.names())
    }
}
