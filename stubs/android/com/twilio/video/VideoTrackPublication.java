// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** A video track a participant has published. */
public interface VideoTrackPublication {
    String getTrackSid();

    boolean isTrackEnabled();

    VideoTrack getVideoTrack();
}
