// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** An audio track another member published; the stand-in subscribes to it at once. */
public class RemoteAudioTrackPublication implements AudioTrackPublication {
    private final String sid;
    final RemoteAudioTrack track;

    RemoteAudioTrackPublication(String sid, RemoteAudioTrack track) {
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

    public RemoteAudioTrack getRemoteAudioTrack() {
        return track;
    }
}
