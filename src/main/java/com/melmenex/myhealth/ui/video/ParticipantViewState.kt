/*
 * UI state for one video call participant, combining Twilio track data with app profile fields;
 * instances sort providers first, then by name.
 */
package com.melmenex.myhealth.ui.video

import com.twilio.video.NetworkQualityLevel
import com.twilio.video.RemoteVideoTrack

data class ParticipantViewState constructor(
        val sid: String? = null,
        val individualId: String? = null,
        val participantId: String? = null,
        val videoTrack: VideoTrackViewState? = null,
        val photo: String? = null,
        val name: String? = null,
        val isProvider: Boolean = false,
        val isMuted: Boolean = false,
        val isMirrored: Boolean = false,
        val isPinned: Boolean = false,
        val isDominantSpeaker: Boolean = false,
        val isLocalParticipant: Boolean = false,
        val shouldBeMuted: Boolean = false,
        val networkQualityLevel: NetworkQualityLevel = NetworkQualityLevel.NETWORK_QUALITY_LEVEL_UNKNOWN
) : Comparable<ParticipantViewState> {

    /**
     * Null for the local participant; otherwise casts the wrapped track, and the cast throws if
     * that track is not a RemoteVideoTrack.
     */
    val remoteVideoTrack: RemoteVideoTrack?
        get() = if (isLocalParticipant) {
            null
        } else {
            videoTrack?.videoTrack as RemoteVideoTrack?
        }

    /**
     * Because false sorts before true, negating isProvider puts providers first; ties sort by
     * name, with null names first.
     */
    override fun compareTo(other: ParticipantViewState): Int {
        return compareValuesBy(this, other,
                { !it.isProvider }, // put provider first
                { it.name }, // sort by name
        )
    }
}
