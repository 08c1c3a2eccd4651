// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A video room. The stand-in keeps its rooms in this process: every connect with a token for the
 * same room name joins the same room, and each member sees the others as RemoteParticipants with
 * the tracks they publish. Events reach the listeners on the main thread, as the SDK delivers them.
 */
public class Room {
    /** Room events. */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        default void onDominantSpeakerChanged(Room room, RemoteParticipant remoteParticipant) {
        }

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    /** The open rooms of this process by name; also the lock for membership changes. */
    static final Map<String, List<Room>> HUB = new HashMap<>();

    private final String name;
    private final String sid = "RM" + UUID.randomUUID().toString().replace("-", "");
    private final Listener listener;
    private final LocalParticipant pending;
    private LocalParticipant localParticipant;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();

    Room(String name, String identity, Listener listener) {
        this.name = name;
        this.listener = listener;
        this.pending = identity == null ? null
                : new LocalParticipant(this, "PA" + UUID.randomUUID().toString().replace("-", ""), identity);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    /** Null until connected and after disconnecting. */
    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (HUB) {
            return new ArrayList<>(remoteParticipants);
        }
    }

    /** Joins the room (called by Video.connect) with the tracks of the connect options. */
    void join(ConnectOptions options) {
        if (pending == null || name == null) {
            post(() -> listener.onConnectFailure(this, new TwilioException(20101, "Invalid Access Token")));
            return;
        }
        pending.audio.addAll(options.audioTracks);
        pending.video.addAll(options.videoTracks);
        pending.data.addAll(options.dataTracks);
        for (LocalAudioTrack track : options.audioTracks) track.publisher = pending;
        for (LocalVideoTrack track : options.videoTracks) track.publisher = pending;
        for (LocalDataTrack track : options.dataTracks) track.publisher = pending;
        post(() -> {
            final List<Room> others;
            final List<RemoteParticipant> theirMirrorsOfMe = new ArrayList<>();
            synchronized (HUB) {
                List<Room> members = HUB.get(name);
                if (members == null) {
                    members = new ArrayList<>();
                    HUB.put(name, members);
                }
                others = new ArrayList<>(members);
                for (Room other : others) {
                    remoteParticipants.add(other.localParticipant.mirrorFor(this));
                    RemoteParticipant mirror = pending.mirrorFor(other);
                    other.remoteParticipants.add(mirror);
                    theirMirrorsOfMe.add(mirror);
                }
                members.add(this);
                localParticipant = pending;
            }
            listener.onConnected(this);
            // Members already in the room: their tracks arrive once the app has set its listeners.
            for (Room other : others) {
                other.localParticipant.showAllTracks(other.localParticipant.mirrors.get(this));
            }
            for (int i = 0; i < others.size(); i++) {
                Room other = others.get(i);
                RemoteParticipant mirror = theirMirrorsOfMe.get(i);
                other.listener.onParticipantConnected(other, mirror);
                pending.showAllTracks(mirror);
            }
        });
    }

    public void disconnect() {
        final LocalParticipant me;
        final List<Room> others = new ArrayList<>();
        synchronized (HUB) {
            me = localParticipant;
            if (me == null) return;
            localParticipant = null;
            List<Room> members = HUB.get(name);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) HUB.remove(name);
                others.addAll(members);
            }
            remoteParticipants.clear();
        }
        for (LocalAudioTrack track : me.audio) track.publisher = null;
        for (LocalVideoTrack track : me.video) track.publisher = null;
        for (LocalDataTrack track : me.data) track.publisher = null;
        for (final Room other : others) {
            final RemoteParticipant mirror;
            synchronized (HUB) {
                mirror = me.mirrors.get(other);
                other.remoteParticipants.remove(mirror);
                other.localParticipant.forgetMirror(this);
            }
            me.forgetMirror(other);
            if (mirror != null) post(() -> other.listener.onParticipantDisconnected(other, mirror));
        }
        post(() -> listener.onDisconnected(this, null));
    }
}
