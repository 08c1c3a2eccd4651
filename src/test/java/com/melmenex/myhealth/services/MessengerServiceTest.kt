/*
 * Feeds RemoteMessages to MessengerService as Firebase messaging would, then checks what follows:
 * notifications posted to the shadow NotificationManager, local broadcasts under the
 * NotificationReceived action, and where a tap leads. The receiver is registered before each test,
 * and receive idles the main looper after onMessageReceived, so notifications and broadcasts are
 * in place before any assert. Data messages are built with RemoteMessage.Builder, while the
 * message with a notification part is built from a Bundle using gcm.n keys, the form Firebase uses
 * for notification payloads.
 */
package com.melmenex.myhealth.services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.centivo.participant.R
import com.google.firebase.messaging.RemoteMessage
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.models.courier.NotificationDataActionReminder
import com.melmenex.myhealth.models.courier.NotificationDataMedicationReminder
import com.melmenex.myhealth.models.courier.NotificationDataMessaging
import com.melmenex.myhealth.models.courier.getParsedSchedulers
import com.melmenex.myhealth.util.toNotificationData
import navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push messages as firebase-messaging hands them to MessengerService. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MelmenexApp::class)
class MessengerServiceTest {
    private val app = RuntimeEnvironment.getApplication() as MelmenexApp
    /**
     * Collects every intent the local receiver gets during a test.
     */
    private val broadcasts = mutableListOf<Intent>()

    @Before
    fun listen() {
        // Only the NotificationReceived action is caught, so the list counts just the service's
        // own broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts += intent }
        }, IntentFilter("NotificationReceived"))
    }

    private fun receive(msg: RemoteMessage) {
        // Each message goes to a fresh service; create runs its onCreate before the message is
        // delivered.
        Robolectric.buildService(MessengerService::class.java).create().get().onMessageReceived(msg)
        // LocalBroadcastManager delivers broadcasts through a main-looper handler, so broadcasts
        // fills only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A data-only message from a fixed sender, with each pair as one data entry.
     */
    private fun data(vararg pairs: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*pairs)).build()

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Expected text comes from the app's own localizer, the same source the service's strings are
     * checked against.
     */
    private fun localize(id: Int) = app.daggerComponent.getLocalizer().localize(id, null)

    @Test
    fun aMedicationReminderPostsANotificationWithSnoozeWhoseTapOpensMedications() {
        // schedulers is a JSON array inside a string, as the payload carries it.
        receive(data("fcm-channel" to "medicationReminder", "schedulers" to """[{"id":"s1"}]"""))

        val notification = posted().single()
        assertEquals(localize(R.string.medicationReminderTitle), shadowOf(notification).contentTitle)
        // The notification has exactly one action, the snooze button.
        assertEquals(localize(R.string.medicationReminderSnoozeButton), notification.actions.single().title)
        // savedIntent is the intent wrapped in the PendingIntent, readable through the shadow.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // The tap reaches an open main screen through onNewIntent instead of stacking a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(tap.component!!, 0).launchMode)
        // The tap intent's extras rebuild the same reminder data, schedule s1 included.
        assertEquals("s1", (tap.extras?.toNotificationData() as NotificationDataMedicationReminder).getParsedSchedulers()!!.single().id)
        // Besides being posted, the reminder is broadcast once.
        assertEquals(1, broadcasts.size)

        // The tap opens Medications on the reminder's schedule: its id is the schedule's, not a medication's.
        val request = Robolectric.buildActivity(MainActivity::class.java, tap).create().get().getActiveNavigatorRequest()!!
        assertEquals(Navigator.NavigationTarget.Medications, request.target)
        assertEquals(null, request.id)
        assertEquals("s1", request.secondaryId)
    }

    @Test
    fun aDataMessageIsBroadcastOnceAndPostsNothing() {
        // A messaging message posts nothing and is broadcast carrying its channel id; floating is
        // passed as the string false.
        receive(data("fcm-channel" to "messaging", "channel-id" to "c1", "message-id" to "m1", "floating" to "false"))

        assertTrue(posted().isEmpty())
        assertEquals(1, broadcasts.size)
        assertEquals("c1", (broadcasts.single().extras?.toNotificationData() as NotificationDataMessaging).channelId)
    }

    @Test
    fun anActionReminderNotificationIsPostedUnderItsChannelAndNotBroadcast() {
        // gcm.n.e set to 1 marks the bundle as carrying a notification part, with its title, body
        // and channel under gcm.n keys, while fcm-channel stays as data.
        receive(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Time to move")
            putString("gcm.n.body", "Take a short walk")
            putString("gcm.n.android_channel_id", "actionReminder")
            putString("fcm-channel", "actionReminder")
        }))

        val notification = posted().single()
        assertEquals("Time to move", shadowOf(notification).contentTitle)
        assertEquals("Take a short walk", shadowOf(notification).contentText)
        // The tap intent still carries the data, which parses as an action reminder.
        assertTrue(shadowOf(notification.contentIntent).savedIntent.extras?.toNotificationData() is NotificationDataActionReminder)
        // This channel is posted but never broadcast.
        assertTrue(broadcasts.isEmpty())
    }
}
