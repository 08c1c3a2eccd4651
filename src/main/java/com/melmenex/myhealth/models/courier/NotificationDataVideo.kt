package com.melmenex.myhealth.models.courier

/**
 * Registered under the label "incomingVideo" in parseNotificationData, not "video".
 */
class NotificationDataVideo (
    // Channel id
    val channelId: String,
    // Chat room name
    val roomName: String,
    // Access token
    val accessToken: String,
    // Participant id
    val participantId: String
) : NotificationData()
