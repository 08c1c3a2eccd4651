package com.melmenex.myhealth.models.courier

/**
 * Shared shape for messaging and messaging-update payloads. It is never registered itself.
 */
abstract class NotificationDataMessagingBase : NotificationData() {
    // Channel id
    abstract val channelId: String?

    // Message id
    abstract val messageId: String?

    // Is floating
    abstract val floating: Boolean
}
