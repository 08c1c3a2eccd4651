// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

/**
 * Connects to a room. The access token is JWT-shaped, as the backend hands it out: its payload's
 * grants name the identity ("grants.identity") and the room ("grants.video.room"). A token
 * without them fails with onConnectFailure.
 */
public final class Video {
    private Video() {
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        String identity = null;
        String roomName = null;
        try {
            String[] parts = connectOptions.accessToken.split("\\.");
            JSONObject payload = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            JSONObject grants = payload.getJSONObject("grants");
            identity = grants.optString("identity", null);
            JSONObject video = grants.optJSONObject("video");
            roomName = video == null ? null : video.optString("room", null);
        } catch (Exception e) {
            // Not a token: the room reports the failure.
        }
        Room room = new Room(roomName, identity, roomListener);
        room.join(connectOptions);
        return room;
    }
}
