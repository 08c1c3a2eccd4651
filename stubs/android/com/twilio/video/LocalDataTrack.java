// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;

/** This device's data track: each message sent reaches the other members' RemoteDataTrack listeners. */
public class LocalDataTrack extends DataTrack {
    private boolean released;
    LocalParticipant publisher;

    private LocalDataTrack() {
    }

    public static LocalDataTrack create(Context context) {
        return new LocalDataTrack();
    }

    /** Returns whether the message went out (a released or unpublished track sends nothing). */
    public boolean send(String message) {
        if (released || publisher == null) return false;
        publisher.sendData(this, message);
        return true;
    }

    public void release() {
        released = true;
    }
}
