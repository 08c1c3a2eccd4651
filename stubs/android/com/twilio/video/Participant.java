// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import java.util.List;

/** A member of a room: this device's LocalParticipant or another member's RemoteParticipant. */
public abstract class Participant {
    private final String sid;
    private final String identity;

    Participant(String sid, String identity) {
        this.sid = sid;
        this.identity = identity;
    }

    public String getSid() {
        return sid;
    }

    /** The identity the access token names (the app's individual id). */
    public String getIdentity() {
        return identity;
    }

    public abstract List<? extends AudioTrackPublication> getAudioTracks();

    public abstract List<? extends VideoTrackPublication> getVideoTracks();

    /** The stand-in measures no network, so the level stays unknown. */
    public NetworkQualityLevel getNetworkQualityLevel() {
        return NetworkQualityLevel.NETWORK_QUALITY_LEVEL_UNKNOWN;
    }
}
