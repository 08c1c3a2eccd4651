// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.CapturerObserver;
import tvi.webrtc.SurfaceTextureHelper;

/** The camera track of this device: it initializes and starts its capturer, and stops it on release. */
public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer capturer;
    private boolean released;
    LocalParticipant publisher;

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer) {
        super(enabled);
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        LocalVideoTrack track = new LocalVideoTrack(enabled, capturer);
        capturer.initialize(new SurfaceTextureHelper(), context, new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }
        });
        capturer.startCapture(640, 480, 30);
        return track;
    }

    public VideoCapturer getVideoCapturer() {
        return capturer;
    }

    /** Turns the track on or off; the other members of the room are told. */
    public void enable(boolean enable) {
        if (released || enabled == enable) return;
        enabled = enable;
        if (publisher != null) publisher.trackEnabledChanged(this);
    }

    public void release() {
        if (released) return;
        released = true;
        capturer.stopCapture();
    }
}
