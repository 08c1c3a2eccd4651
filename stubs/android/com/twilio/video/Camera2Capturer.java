// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** Captures from a camera through the camera2 API; ids come from Camera2Enumerator. */
public class Camera2Capturer extends CameraSource {
    public Camera2Capturer(Context context, String cameraId) {
        super(cameraId);
    }

    /**
     * True when the device lists cameras through camera2 and none of them is a LEGACY device
     * (those are driven through the old Camera API instead).
     */
    public static boolean isSupported(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) return false;
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) return false;
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }
}
