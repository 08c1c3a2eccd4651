// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** A data track another member published; the stand-in subscribes to it at once. */
public class RemoteDataTrackPublication {
    private final String sid;
    final RemoteDataTrack track;

    RemoteDataTrackPublication(String sid, RemoteDataTrack track) {
        this.sid = sid;
        this.track = track;
    }

    public String getTrackSid() {
        return sid;
    }

    public RemoteDataTrack getRemoteDataTrack() {
        return track;
    }
}
