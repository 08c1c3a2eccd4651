// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/** What Video.connect needs: the access token (which names the identity and the room) and the tracks to publish. */
public class ConnectOptions {
    final String accessToken;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;
    final List<LocalDataTrack> dataTracks;
    final boolean dominantSpeakerEnabled;
    final List<VideoCodec> preferredVideoCodecs;
    final BandwidthProfileOptions bandwidthProfile;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        audioTracks = new ArrayList<>(builder.audioTracks);
        videoTracks = new ArrayList<>(builder.videoTracks);
        dataTracks = new ArrayList<>(builder.dataTracks);
        dominantSpeakerEnabled = builder.dominantSpeakerEnabled;
        preferredVideoCodecs = new ArrayList<>(builder.preferredVideoCodecs);
        bandwidthProfile = builder.bandwidthProfile;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<VideoCodec> getPreferredVideoCodecs() {
        return new ArrayList<>(preferredVideoCodecs);
    }

    /** Builds connect options. */
    public static class Builder {
        private final String accessToken;
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();
        private List<LocalDataTrack> dataTracks = new ArrayList<>();
        private boolean dominantSpeakerEnabled;
        private List<VideoCodec> preferredVideoCodecs = new ArrayList<>();
        private BandwidthProfileOptions bandwidthProfile;

        /**
         * Unlike the SDK's builder, this one has no roomName setter, so a ConnectOptions made here
         * never carries a room name of its own.
         */
        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder audioTracks(List<LocalAudioTrack> tracks) {
            audioTracks = new ArrayList<>(tracks);
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> tracks) {
            videoTracks = new ArrayList<>(tracks);
            return this;
        }

        public Builder dataTracks(List<LocalDataTrack> tracks) {
            dataTracks = new ArrayList<>(tracks);
            return this;
        }

        public Builder enableDominantSpeaker(boolean enable) {
            dominantSpeakerEnabled = enable;
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> codecs) {
            preferredVideoCodecs = new ArrayList<>(codecs);
            return this;
        }

        public Builder bandwidthProfile(BandwidthProfileOptions options) {
            bandwidthProfile = options;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
