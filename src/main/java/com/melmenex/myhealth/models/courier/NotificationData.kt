/*
 * Abstract base for the typed data blocks; parseNotificationData picks the subclass from the
 * "fcm-channel" field.
 */
package com.melmenex.myhealth.models.courier

abstract class NotificationData
