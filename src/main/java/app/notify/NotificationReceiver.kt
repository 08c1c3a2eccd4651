/*
 * Gives notification broadcast receivers a prefixed debug log and a helper that dismisses a posted
 * notification.
 */
package app.notify

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import logging.Logger

abstract class NotificationReceiver : BroadcastReceiver() {

    protected fun logDebug(msg: String) = Logger.log("APP_DEBUG: " + msg)

    protected fun cancelNotification(context: Context?, fcmChannel: String, id: Int) {
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let { notificationManager ->
            logDebug("Cancelling notification tag=" + fcmChannel + ", id=" + id)
            // Removes only the notification posted with this same tag and id; a null context or a
            // missing service skips it without logging.
            notificationManager.cancel(fcmChannel, id)
        }
    }
}
