// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** The VP8 video codec. */
public class Vp8Codec extends VideoCodec {
    public Vp8Codec() {
        super("VP8");
    }
}
