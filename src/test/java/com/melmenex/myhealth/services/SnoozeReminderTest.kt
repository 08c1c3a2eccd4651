/*
 * Posts a medication reminder through MessengerService, passes its Snooze action's intent straight
 * to SnoozeNotificationReceiver, and then reads the shadow notification list and JobScheduler's
 * pending jobs. Each pending job carries its scheduler id in an extra, which is how the tests tell
 * jobs apart and check that snoozing one scheduler twice leaves one job.
 */
package com.melmenex.myhealth.services

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.receivers.SnoozeNotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The medication reminder's Snooze button: the receiver clears the notification and schedules the snooze job. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MelmenexApp::class)
class SnoozeReminderTest {
    private val app = RuntimeEnvironment.getApplication() as MelmenexApp
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Both are Robolectric-shadowed system services, so the notifications posted and the jobs
     * scheduled can be listed.
     */
    private val jobs = app.getSystemService(JobScheduler::class.java)

    /** Posts a reminder as MessengerService does and taps its Snooze action. */
    private fun snoozeReminder(schedulers: String) {
        Robolectric.buildService(MessengerService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(mapOf("fcm-channel" to "medicationReminder", "schedulers" to schedulers)).build())
        shadowOf(Looper.getMainLooper()).idle()
        // single on both the notifications and the actions fails if the reminder posted more than
        // one of either.
        val snooze = shadowOf(shadowOf(notifications).allNotifications.single().actions.single().actionIntent).savedIntent
        // The action must target the receiver, so calling its onReceive by hand stands for the
        // tap's broadcast.
        assertEquals(SnoozeNotificationReceiver::class.java.name, snooze.component?.className)
        // onReceive is called directly with the app as context, so no broadcast is sent.
        SnoozeNotificationReceiver().onReceive(app, snooze)
    }

    @Test
    fun snoozingAReminderCancelsItsNotificationAndSchedulesOneSnoozeJobPerScheduler() {
        snoozeReminder("""[{"id":"s1"},{"id":"s2"}]""")

        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        // Sorted by scheduler id, because allPendingJobs promises no order.
        val pending = jobs.allPendingJobs.sortedBy { it.extras.getString("com.melmenex.myhealth.services.schedulerId") }
        assertEquals(listOf("s1", "s2"), pending.map { it.extras.getString("com.melmenex.myhealth.services.schedulerId") })
        // Every job runs SnoozeReminderJobService.
        assertTrue(pending.all { it.service.className == SnoozeReminderJobService::class.java.name })
    }

    @Test
    fun snoozingTheSameSchedulerAgainReplacesItsPendingJob() {
        snoozeReminder("""[{"id":"s1"}]""")
        // A second snooze of s1 leaves one pending job, so it replaces the first job rather than
        // adding another.
        snoozeReminder("""[{"id":"s1"}]""")

        assertEquals(1, jobs.allPendingJobs.size)
    }
}
