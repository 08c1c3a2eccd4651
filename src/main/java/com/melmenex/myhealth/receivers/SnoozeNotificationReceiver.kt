/*
 * Handles the snooze button of a medication-reminder notification. It turns the intent extras back
 * into notification data, queues one SnoozeReminderJobService job per parsed scheduler, then
 * cancels the reminder by the id stored in the intent.
 */
package com.melmenex.myhealth.receivers

import android.content.Context
import android.content.Intent
import app.notify.NotificationReceiver
import com.melmenex.myhealth.models.courier.NotificationDataMedicationReminder
import com.melmenex.myhealth.models.courier.getParsedSchedulers
import com.melmenex.myhealth.services.SnoozeReminderJobService
import com.melmenex.myhealth.util.toNotificationData

class SnoozeNotificationReceiver : NotificationReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug("Received broadcast (action=${intent?.action})")
        when (val data = intent?.extras?.toNotificationData()) {
            is NotificationDataMedicationReminder -> {
                if(context != null){
                    // A null scheduler list is treated as empty, so nothing is scheduled; a null
                    // context skips scheduling but still reaches the cancel call.
                    for (scheduler in data.getParsedSchedulers()?: emptyList()) {
                        logDebug("Scheduling snooze for ${scheduler.id}")
                        SnoozeReminderJobService.scheduleSnooze(context, scheduler.id)
                    }
                }
                // intent cannot be null here, since data came from its extras; a missing
                // NotificationId extra gives -1.
                val notificationId: Int = intent!!.getIntExtra("NotificationId", -1)
                cancelNotification(context,"medicationReminder", notificationId)
            }
        }
    }
}
