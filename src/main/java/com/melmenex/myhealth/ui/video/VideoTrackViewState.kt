/*
 * Pairs a Twilio video track with its switched-off flag, which defaults to on.
 */
package com.melmenex.myhealth.ui.video

import com.twilio.video.VideoTrack

data class VideoTrackViewState(val videoTrack: VideoTrack, val isSwitchedOff: Boolean = false)
