/*
 * Update variant of the messaging payload, reusing the same NotificationDataMessaging data type as
 * FcmMessaging.
 */
package com.melmenex.myhealth.models.courier

class FcmMessagingUpdate(override val body: String, val data: NotificationDataMessaging?, override val title: String) : FcmMessagingBase()
