// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** A video track another member published; the stand-in subscribes to it at once. */
public class RemoteVideoTrackPublication implements VideoTrackPublication {
    private final String sid;
    final RemoteVideoTrack track;

    RemoteVideoTrackPublication(String sid, RemoteVideoTrack track) {
        this.sid = sid;
        this.track = track;
    }

    @Override
    public String getTrackSid() {
        return sid;
    }

    @Override
    public boolean isTrackEnabled() {
        return track.enabled;
    }

    public boolean isTrackSubscribed() {
        return true;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }

    @Override
    public VideoTrack getVideoTrack() {
        return track;
    }
}
