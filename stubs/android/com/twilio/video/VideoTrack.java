// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/** A video track and the views it renders into. */
public abstract class VideoTrack {
    private final List<VideoTextureView> sinks = new ArrayList<>();
    boolean enabled;

    VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addSink(VideoTextureView sink) {
        if (!sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoTextureView sink) {
        sinks.remove(sink);
    }

    public List<VideoTextureView> getSinks() {
        return new ArrayList<>(sinks);
    }
}
