/*
 * Holds shared messaging key constants and a helper that wraps a group broadcast in a PostRequest.
 */
package com.melmenex.myhealth.models.messaging

import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest

const val CHANNEL_ID = "channel-id"

const val MESSAGE_ID: String = "message-id"

/**
 * Nests the group id and a title/message data pair inside a PostRecord typed "multicasts".
 */
fun createBroadcastMessage(groupId: String, title: String, message: String)
        : PostRequest<BroadcastMessageBody> {
    return PostRequest(
        PostRecord(
            "multicasts",
            BroadcastMessageBody(groupId, BroadcastMessageData(title, message))
        )
    )
}
