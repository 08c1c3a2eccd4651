/*
 * Has exactly NotificationDataMessaging's fields, so only the class type tells an update apart.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataMessagingUpdate (
    override val channelId: String,
    override val messageId: String,
    override val floating: Boolean

): NotificationDataMessagingBase()
