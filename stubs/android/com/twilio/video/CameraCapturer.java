// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;

/** Captures from a camera through the android.hardware.Camera API; ids come from Camera1Enumerator. */
public class CameraCapturer extends CameraSource {
    public CameraCapturer(Context context, String cameraId) {
        super(cameraId);
    }
}
