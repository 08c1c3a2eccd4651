// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** A track that carries messages between the members of a room. */
public abstract class DataTrack {
}
