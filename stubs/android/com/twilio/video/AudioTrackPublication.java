// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** An audio track a participant has published. */
public interface AudioTrackPublication {
    String getTrackSid();

    boolean isTrackEnabled();
}
