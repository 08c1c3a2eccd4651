// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

/** The room's bandwidth profile; the stand-in keeps the default profile. */
public class BandwidthProfileOptions {
    public BandwidthProfileOptions() {
    }
}
