/*
 * Messaging payload that narrows the base's nullable channel and message ids to non-null Strings.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataMessaging (
    override val channelId: String,
    override val messageId: String,
    override val floating: Boolean

): NotificationDataMessagingBase()
