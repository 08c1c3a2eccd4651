/*
 * Wraps a group id, a title-and-message payload and a default template id.
 */
package com.melmenex.myhealth.models.messaging

class BroadcastMessageBody(val individualGroupId: String, val data: BroadcastMessageData, val templateId: String = "courier.account.multicast.NotificationTemplate")
