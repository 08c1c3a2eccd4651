// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import java.nio.ByteBuffer;

/** Another member's data track as this room receives it. */
public class RemoteDataTrack extends DataTrack {
    /** Receives the messages of a remote data track. */
    public interface Listener {
        void onMessage(RemoteDataTrack remoteDataTrack, String message);

        void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer messageBuffer);
    }

    private Listener listener;

    RemoteDataTrack() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void deliver(String message) {
        if (listener != null) listener.onMessage(this, message);
    }
}
