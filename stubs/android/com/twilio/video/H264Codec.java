// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** The H.264 video codec. */
public class H264Codec extends VideoCodec {
    public H264Codec() {
        super("H264");
    }
}
