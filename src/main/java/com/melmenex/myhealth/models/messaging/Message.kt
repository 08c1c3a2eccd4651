/*
 * Holds one chat message in a channel; attachments and individualId are optional and default to
 * null.
 */
package com.melmenex.myhealth.models.messaging

class Message(
    val channelId: String, val userId: String, val postedTime: String, val userName: String,
    val message: String, val ack: Boolean, val attachments: List<MessageAttachment>? = null,
    val individualId: String? = null
)
