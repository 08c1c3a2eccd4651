// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

import android.hardware.Camera;

/** The cameras of the android.hardware.Camera API, named "Camera <index>". */
public class Camera1Enumerator {
    public Camera1Enumerator() {
    }

    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) names[i] = "Camera " + i;
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = info(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = info(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static Camera.CameraInfo info(String deviceName) {
        try {
            int index = Integer.parseInt(deviceName.substring("Camera ".length()));
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
