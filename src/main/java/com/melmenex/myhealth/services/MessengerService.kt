/*
 * Receives Firebase Cloud Messaging messages and turns them into local broadcasts or system
 * notifications. A message with a notification payload is shown directly only on the
 * actionReminder channel and is broadcast otherwise. A data-only message is always broadcast as
 * NotificationReceived; on the medicationReminder channel it is also shown as a high-priority
 * notification whose snooze button targets SnoozeNotificationReceiver. onCreate runs the app
 * component's injection, and onNewToken stores refreshed tokens through the DataManager when one
 * has been assigned.
 */
package com.melmenex.myhealth.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.DataManager
import app.di.AppComponent
import app.prefs.PrefKey
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.receivers.SnoozeNotificationReceiver
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.util.getChannelId
import com.melmenex.myhealth.util.putRemoteMessage
import com.centivo.participant.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger

class MessengerService : FirebaseMessagingService() {
    /**
     * Created on first use, by which point the service has its context.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }

    /**
     * Looks strings up through the app component's localizer, with optional placeholder values.
     */
    private fun getLocalizedString(
        id: Int,
        placeholders: Map<String, String>? = null
    ): String {
        return getAppComponent().getLocalizer().localize(id, placeholders)
    }

    /**
     * Sends an in-process broadcast with action NotificationReceived that carries the message
     * packed by putRemoteMessage; only receivers registered with the same LocalBroadcastManager
     * see it.
     */
    private fun broadcastMessage(msg: RemoteMessage) {
        val intent = Intent("NotificationReceived")
        intent.putRemoteMessage(msg)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Builds and posts one notification. The defaults give a status category, default priority and
     * the General channel. Auto-cancel removes the notification when it is tapped, and each Action
     * becomes a button.
     */
    private fun showNotification(
        tag: String?,
        id: Int,
        title: String?,
        body: String?,
        intent: PendingIntent,
        actions: List<Action>? = null,
        category: String = NotificationCompat.CATEGORY_STATUS,
        priority: Int = NotificationCompat.PRIORITY_DEFAULT,
        osChannelId: String = "General"
    ) {
        val builder =
            NotificationCompat.Builder(this, osChannelId)
                .setSmallIcon(R.drawable.ic_app_logo_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setCategory(category)
                .setPriority(priority)

        actions?.forEach { action ->
            builder.addAction(action.icon, action.text, action.intent)
        }

        // The safe cast yields null if the service is unavailable; then nothing is posted and no
        // error is raised.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (notificationManager != null) {
            logDebug("sending notification tag=$tag id=$id")
            // A later notify with the same tag and id replaces this notification instead of adding
            // another.
            notificationManager.notify(tag, id, builder.build())
        }
    }

    private fun logDebug(message: String) {
        Logger.d("MELMENEX_DEBUG: $message")
    }

    private val broadcastManager: LocalBroadcastManager get() = localBroadcastManager
    private val melmenexApp: MelmenexApp get() = application as MelmenexApp
    lateinit var injectedDataManager: DataManager
    /**
     * Reads injectedDataManager only after checking isInitialized, so callers get null rather than
     * an UninitializedPropertyAccessException before it is assigned.
     */
    private val dataManagerOrNull: DataManager?
        get() = if (this::injectedDataManager.isInitialized)
            injectedDataManager
        else
            null

    private fun getAppComponent(): AppComponent {
        return melmenexApp.daggerComponent
    }

    /**
     * Builds the tap intent. incomingVideo opens VideoActivity2, any other channel opens the app's
     * main activity class, and the whole message is attached as extras.
     */
    private fun createContentIntent(msg: RemoteMessage, requestCode: Int = 0): PendingIntent {
        val channelId = msg.getChannelId()
        val intent = when (channelId) {
            "incomingVideo" -> Intent(this, VideoActivity2::class.java)
            else -> Intent(this, melmenexApp.mainActivityClass)
        }

        intent.putRemoteMessage(msg)

        // With FLAG_ONE_SHOT the content intent can fire only once. Messages given the same request
        // code share one pending intent, so FLAG_UPDATE_CURRENT makes a later one replace its extras.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(this, requestCode, intent, flags)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        val data = msg.data

        val notification = msg.notification
        if (notification != null) {
            logDebug("onMessageReceived: notification = (title=${notification.title} body=${notification.body} channel=${notification.channelId})")

            when (notification.channelId) {
                "actionReminder" -> {
                    // The id is sentTime truncated to its low 32 bits, e.g. 1700000000000 ms
                    // becomes -807049216. Together with the channel tag, it decides which earlier
                    // notification this one replaces.
                    showNotification(
                        notification.channelId,
                        msg.sentTime.toInt(),
                        notification.title,
                        notification.body,
                        createContentIntent(msg)
                    )
                }
                else -> broadcastMessage(msg)
            }
        } else {
            logDebug("onMessageReceived: data = (${data.entries.joinToString(", ", transform = { (key, value) -> "$key=$value" })})")
            // Every data-only message is broadcast first, whatever its channel.
            broadcastMessage(msg)

            // Wall-clock milliseconds truncated to Int, so the value can be negative. It serves as
            // the notification id and as the request code of both pending intents below, which
            // keeps each reminder's intents apart.
            val notificationId: Int = System.currentTimeMillis().toInt()
            when (val channelId = msg.getChannelId()) {
                "medicationReminder" -> {
                    // Tapping the snooze action hands the message back to SnoozeNotificationReceiver
                    val snoozeIntent =
                        Intent(
                            this,
                            SnoozeNotificationReceiver::class.java,
                        )
                    with(snoozeIntent) {
                        action = "Snooze"
                        putRemoteMessage(msg)
                        // SnoozeNotificationReceiver reads this key to cancel exactly this
                        // notification after scheduling the snooze.
                        putExtra("NotificationId", notificationId)
                    }
                    val title =
                        getLocalizedString(
                            R.string.medicationReminderTitle
                        )
                    val message =
                        getLocalizedString(
                            R.string.medicationReminderMessage
                        )
                    val intent = createContentIntent(msg, notificationId)
                    val actText =
                        getLocalizedString(
                            R.string.medicationReminderSnoozeButton
                        )
                    // Each reminder's request code is its notification id, so a newer reminder's
                    // snooze intent does not replace an earlier one's extras.
                    val snoozePendingIntent: PendingIntent =
                        PendingIntent.getBroadcast(
                            this,
                            notificationId, snoozeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    showNotification(
                        channelId,
                        notificationId,
                        title,
                        message,
                        intent,
                        actions = listOf(
                            Action(
                                icon = R.drawable.ic_clock,
                                intent = snoozePendingIntent,
                                text = actText
                            ),
                        ),
                        category = NotificationCompat.CATEGORY_REMINDER,
                        priority = NotificationCompat.PRIORITY_HIGH
                    )
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate because getAppComponent reads the service's application.
        getAppComponent().injectMessengerService(this)
    }

    override fun onNewToken(token: String) {
        logDebug("New token: $token")
        super.onNewToken(token)
        // Stored under PrefKey.FCM_TOKEN through nutritionService; while injectedDataManager is
        // unassigned the token is only logged.
        dataManagerOrNull?.nutritionService?.setString(PrefKey.FCM_TOKEN, token)
        logDebug("Refreshed token: $token")
    }

    /**
     * One notification button: a drawable resource id, the pending intent fired on tap, and its
     * label, passed as they are to addAction.
     */
    data class Action(
        val icon: Int,
        val intent: PendingIntent,
        val text: String
    )
}
