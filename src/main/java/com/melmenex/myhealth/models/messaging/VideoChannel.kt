/*
 * Every field has a default, so a bare instance is an open direct channel with no participants,
 * zero duration and at most two participants.
 */
package com.melmenex.myhealth.models.messaging

class VideoChannel(
    val appointment: VideoAppointment? = null,
    val channelState: String = "open",
    val createdAt: String = "",
    val createdBy: String = "",
    val duration: Number = 0,
    val maxParticipants: Number = 2,
    val organizationDisplayName: String? = null,
    val organizationId: String = "",
    val participants: List<VideoParticipant> = listOf(),
    val type: String = "direct"
)
