/*
 * Data block with no fields; only its "fcm-channel" label sets it apart.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataActionReminder: NotificationData()
