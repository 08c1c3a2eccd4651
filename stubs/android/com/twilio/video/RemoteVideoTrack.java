// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** Another member's video track as this room receives it. */
public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack(boolean enabled) {
        super(enabled);
    }
}
