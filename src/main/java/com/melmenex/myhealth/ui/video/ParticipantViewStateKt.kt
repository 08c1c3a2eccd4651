/*
 * Builds and refreshes ParticipantViewState from a Twilio participant and the app's matching
 * VideoParticipant. Track, mute and network fields come from Twilio, while profile fields and
 * shouldBeMuted come from the app record, which updateWithMelmenexState can apply later without
 * touching the Twilio fields.
 */
@file:JvmName("ParticipantViewStateKt")

package com.melmenex.myhealth.ui.video

import com.melmenex.myhealth.models.messaging.VideoParticipant
import com.twilio.video.Participant

fun buildParticipantViewState(participant: Participant, isLocalParticipant: Boolean = false, melmenexParticipant: VideoParticipant? = null): ParticipantViewState {
    // Only the first video track is shown; without one, videoTrack stays null.
    val videoTrack = participant.videoTracks.firstOrNull()?.videoTrack
    // With no app record, name, photo and participantId are null, and isProvider and shouldBeMuted
    // are false; isMuted is true when there is no audio track or the first one is disabled.
    return ParticipantViewState(
            sid = participant.sid,
            individualId = participant.identity,
            participantId = melmenexParticipant?.id,
            videoTrack = videoTrack?.let { VideoTrackViewState(it) },
            isLocalParticipant = isLocalParticipant,
            photo = melmenexParticipant?.photo,
            name = melmenexParticipant?.let { "${it.firstName} ${it.lastName}" },
            isProvider = melmenexParticipant?.accountType == "provider",
            isMuted = participant.audioTracks.isEmpty() || participant.audioTracks.firstOrNull()?.isTrackEnabled == false,
            shouldBeMuted = melmenexParticipant?.audioState == "muted",
            networkQualityLevel = participant.networkQualityLevel
    )
}

fun ParticipantViewState.updateWithMelmenexState(melmenexParticipant: VideoParticipant): ParticipantViewState {
    return copy(
            participantId = melmenexParticipant.id,
            photo = melmenexParticipant.photo,
            name = "${melmenexParticipant.firstName} ${melmenexParticipant.lastName}",
            isProvider = melmenexParticipant.accountType == "provider",
            shouldBeMuted = melmenexParticipant.audioState == "muted"
    )
}
