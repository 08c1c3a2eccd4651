// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;

/** The microphone track of this device. */
public class LocalAudioTrack {
    boolean enabled;
    private boolean released;
    LocalParticipant publisher;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Turns the track on or off; the other members of the room are told. */
    public void enable(boolean enable) {
        if (released || enabled == enable) return;
        enabled = enable;
        if (publisher != null) publisher.trackEnabledChanged(this);
    }

    public void release() {
        released = true;
    }
}
