package com.melmenex.myhealth.models.courier

/**
 * Selected when fcm-channel is "videoAppointment". All three ids arrive as strings.
 */
class NotificationDataVideoAppointment (
    // Appointment id
    val appointmentId: String,
    // Channel id
    val channelId: String,
    // Participant id
    val participantId: String,

): NotificationData()
