/*
 * Turns email notifications on and off through NotificationPreferencesPresenter. It checks both
 * the checkbox states the view receives and the notification list the courier API serves back.
 * setUp signs in, fetches the user's record and stores it in the session under PrefKey.USER_INFO.
 * Only then does it attach the presenter and wait for the first state.
 */
package notifications

import android.app.Application
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.prefs.PrefKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationPreferencesPresenterTest {

    private val standIn = AccountStandIn()
    /**
     * Each value passed to setEmailNotificationChecked, in call order.
     */
    private val checked = mutableListOf<Boolean>()
    private val view = object : NotificationPreferencesView {
        override val internalName: String = "EmailNotificationPreferencesLayout"
        override fun setEmailNotificationChecked(isChecked: Boolean) { checked += isChecked }
    }
    private lateinit var presenter: NotificationPreferencesPresenter
    private lateinit var userId: String

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        userId = standIn.session.getString(PrefKey.USER_ID, "")
        // The signed-in user's record, as the session keeps it.
        val user = runBlocking { standIn.dataManager.sessionStore.identity.getUserAsync(userId).await() }.data
        standIn.session.setUserRecord(PrefKey.USER_INFO, user)
        presenter = NotificationPreferencesPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        presenter.attach(view)
        presenter.awaitIdle()
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Fetches the user's notification channels from the server, blocking until they arrive.
     */
    private fun served() = runBlocking { standIn.dataManager.sessionStore.courierApi.getCourierUser(userId).await() }.data.attributes.notifications

    @Test
    fun emailNotificationsAreTurnedOnAndOff() {
        // The box starts unchecked. Turning it on serves just email and turning it off serves
        // none, and each toggle is echoed to the checkbox.
        assertEquals(listOf(false), checked)

        presenter.emailNotificationToggle(true)
        presenter.awaitIdle()
        assertEquals(listOf("email"), served())

        presenter.emailNotificationToggle(false)
        presenter.awaitIdle()
        assertEquals(emptyList<String>(), served())
        assertEquals(listOf(false, true, false), checked)
    }

    @Test
    fun aFailedSaveTurnsTheCheckboxBack() {
        // With the server stopped the save fails, and the checkbox is set back to false after the
        // initial false.
        standIn.server.stop()

        presenter.emailNotificationToggle(true)
        presenter.awaitIdle()

        assertEquals(listOf(false, false), checked)
    }
}
