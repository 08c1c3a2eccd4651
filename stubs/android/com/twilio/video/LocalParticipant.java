// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * This device's member of a room. What it publishes appears, subscribed, on the RemoteParticipant
 * that every other member of the room holds for it; enabling, disabling, unpublishing and data
 * messages reach them the same way.
 */
public class LocalParticipant extends Participant {
    private final Room room;
    final List<LocalAudioTrack> audio = new ArrayList<>();
    final List<LocalVideoTrack> video = new ArrayList<>();
    final List<LocalDataTrack> data = new ArrayList<>();
    /** Per other room: the RemoteParticipant that stands for this member there. */
    final Map<Room, RemoteParticipant> mirrors = new IdentityHashMap<>();
    /** Per mirror: the publication each local track has there. */
    private final Map<RemoteParticipant, Map<Object, Object>> mirrored = new IdentityHashMap<>();

    LocalParticipant(Room room, String sid, String identity) {
        super(sid, identity);
        this.room = room;
    }

    @Override
    public List<AudioTrackPublication> getAudioTracks() {
        List<AudioTrackPublication> list = new ArrayList<>();
        for (final LocalAudioTrack track : audio) {
            list.add(new AudioTrackPublication() {
                @Override public String getTrackSid() { return "MT" + System.identityHashCode(track); }
                @Override public boolean isTrackEnabled() { return track.enabled; }
            });
        }
        return list;
    }

    @Override
    public List<VideoTrackPublication> getVideoTracks() {
        List<VideoTrackPublication> list = new ArrayList<>();
        for (final LocalVideoTrack track : video) {
            list.add(new VideoTrackPublication() {
                @Override public String getTrackSid() { return "MT" + System.identityHashCode(track); }
                @Override public boolean isTrackEnabled() { return track.enabled; }
                @Override public VideoTrack getVideoTrack() { return track; }
            });
        }
        return list;
    }

    /**
     * Publishes at once and returns true for any track not already in the list. The SDK instead
     * reports the outcome later through the local participant's listener (published or publication
     * failed), and this stub has no such listener.
     */
    public boolean publishTrack(LocalAudioTrack track) {
        if (audio.contains(track)) return false;
        audio.add(track);
        track.publisher = this;
        for (RemoteParticipant mirror : mirrorsNow()) showTrack(mirror, track);
        return true;
    }

    public boolean publishTrack(LocalVideoTrack track) {
        if (video.contains(track)) return false;
        video.add(track);
        track.publisher = this;
        for (RemoteParticipant mirror : mirrorsNow()) showTrack(mirror, track);
        return true;
    }

    public boolean publishTrack(LocalDataTrack track) {
        if (data.contains(track)) return false;
        data.add(track);
        track.publisher = this;
        for (RemoteParticipant mirror : mirrorsNow()) showTrack(mirror, track);
        return true;
    }

    /**
     * The stub can unpublish only video tracks, while the SDK also unpublishes audio and data
     * tracks.
     */
    public boolean unpublishTrack(LocalVideoTrack track) {
        if (!video.remove(track)) return false;
        track.publisher = null;
        for (RemoteParticipant mirror : mirrorsNow()) {
            final RemoteParticipant m = mirror;
            final RemoteVideoTrackPublication publication = (RemoteVideoTrackPublication) publications(m).remove(track);
            if (publication == null) continue;
            Room.post(() -> {
                m.video.remove(publication);
                if (m.listener != null) {
                    m.listener.onVideoTrackUnsubscribed(m, publication, publication.track);
                    m.listener.onVideoTrackUnpublished(m, publication);
                }
            });
        }
        return true;
    }

    private List<RemoteParticipant> mirrorsNow() {
        synchronized (Room.HUB) {
            return new ArrayList<>(mirrors.values());
        }
    }

    private Map<Object, Object> publications(RemoteParticipant mirror) {
        synchronized (Room.HUB) {
            Map<Object, Object> map = mirrored.get(mirror);
            if (map == null) {
                map = new IdentityHashMap<>();
                mirrored.put(mirror, map);
            }
            return map;
        }
    }

    /** Makes a mirror of this member for another room, with every track published so far. */
    RemoteParticipant mirrorFor(Room other) {
        RemoteParticipant mirror = new RemoteParticipant(getSid(), getIdentity());
        synchronized (Room.HUB) {
            mirrors.put(other, mirror);
        }
        return mirror;
    }

    /** Tells the mirror's listener about every track published so far (after it was set). */
    void showAllTracks(RemoteParticipant mirror) {
        for (LocalAudioTrack track : new ArrayList<>(audio)) showTrack(mirror, track);
        for (LocalVideoTrack track : new ArrayList<>(video)) showTrack(mirror, track);
        for (LocalDataTrack track : new ArrayList<>(data)) showTrack(mirror, track);
    }

    /**
     * Each mirror gets the published call and then the subscribed call in one main-thread task, so
     * subscription here never waits or fails. In the SDK it can fail, which is reported through
     * the subscription-failed callbacks.
     */
    private void showTrack(final RemoteParticipant m, Object track) {
        Map<Object, Object> map = publications(m);
        if (map.containsKey(track)) return;
        final String sid = "MT" + System.identityHashCode(track);
        if (track instanceof LocalAudioTrack) {
            final RemoteAudioTrackPublication p = new RemoteAudioTrackPublication(sid, new RemoteAudioTrack(((LocalAudioTrack) track).enabled));
            map.put(track, p);
            Room.post(() -> {
                m.audio.add(p);
                if (m.listener != null) {
                    m.listener.onAudioTrackPublished(m, p);
                    m.listener.onAudioTrackSubscribed(m, p, p.track);
                }
            });
        } else if (track instanceof LocalVideoTrack) {
            final RemoteVideoTrackPublication p = new RemoteVideoTrackPublication(sid, new RemoteVideoTrack(((LocalVideoTrack) track).enabled));
            map.put(track, p);
            Room.post(() -> {
                m.video.add(p);
                if (m.listener != null) {
                    m.listener.onVideoTrackPublished(m, p);
                    m.listener.onVideoTrackSubscribed(m, p, p.track);
                }
            });
        } else if (track instanceof LocalDataTrack) {
            final RemoteDataTrackPublication p = new RemoteDataTrackPublication(sid, new RemoteDataTrack());
            map.put(track, p);
            Room.post(() -> {
                m.data.add(p);
                if (m.listener != null) {
                    m.listener.onDataTrackPublished(m, p);
                    m.listener.onDataTrackSubscribed(m, p, p.track);
                }
            });
        }
    }

    void trackEnabledChanged(Object track) {
        for (RemoteParticipant mirror : mirrorsNow()) {
            final RemoteParticipant m = mirror;
            final Object publication = publications(m).get(track);
            if (publication instanceof RemoteAudioTrackPublication) {
                final RemoteAudioTrackPublication p = (RemoteAudioTrackPublication) publication;
                final boolean enabled = ((LocalAudioTrack) track).enabled;
                Room.post(() -> {
                    p.track.enabled = enabled;
                    if (m.listener == null) return;
                    if (enabled) m.listener.onAudioTrackEnabled(m, p); else m.listener.onAudioTrackDisabled(m, p);
                });
            } else if (publication instanceof RemoteVideoTrackPublication) {
                final RemoteVideoTrackPublication p = (RemoteVideoTrackPublication) publication;
                final boolean enabled = ((LocalVideoTrack) track).enabled;
                Room.post(() -> {
                    p.track.enabled = enabled;
                    if (m.listener == null) return;
                    if (enabled) m.listener.onVideoTrackEnabled(m, p); else m.listener.onVideoTrackDisabled(m, p);
                });
            }
        }
    }

    void sendData(LocalDataTrack track, final String message) {
        for (RemoteParticipant mirror : mirrorsNow()) {
            final Object publication = publications(mirror).get(track);
            if (publication instanceof RemoteDataTrackPublication) {
                final RemoteDataTrack remote = ((RemoteDataTrackPublication) publication).track;
                Room.post(() -> remote.deliver(message));
            }
        }
    }

    void forgetMirror(Room other) {
        synchronized (Room.HUB) {
            RemoteParticipant mirror = mirrors.remove(other);
            if (mirror != null) mirrored.remove(mirror);
        }
    }

    Room getRoom() {
        return room;
    }
}
