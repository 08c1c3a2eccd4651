/*
 * Messaging payload; extending the messaging base lets it be grouped with other messaging
 * payloads.
 */
package com.melmenex.myhealth.models.courier

class FcmMessaging(override val body: String, val data: NotificationDataMessaging?, override val title: String) : FcmMessagingBase()
