/*
 * Wraps one camera capturer behind the VideoCapturer interface so callers can flip between the
 * front and back cameras. At construction it finds device names with the Camera2 or Camera1
 * enumerator, picks the front camera if one exists, and creates a Camera2Capturer or a
 * CameraCapturer for it, depending on Camera2 support. The lifecycle calls are forwarded to both
 * capturer fields, but at most one of them is set, so only the created capturer receives them. If
 * no camera name was found, neither capturer exists and these calls do nothing.
 */
package camera

import android.content.Context
import com.twilio.video.Camera2Capturer
import com.twilio.video.CameraCapturer
import com.twilio.video.VideoCapturer
import tvi.webrtc.Camera1Enumerator
import tvi.webrtc.Camera2Enumerator
import tvi.webrtc.CapturerObserver
import tvi.webrtc.SurfaceTextureHelper

/**
 * Use this camera capturer to allow users to switch between the front and back camera on device.
 */
class SwitchableCapturer(private val appContext: Context) : VideoCapturer {
    /**
     * Filled by enumerateCameras. Each name stays null when no camera of that facing is found, and
     * when several match, the last one enumerated wins.
     */
    private var frontCameraName: String? = null
    private var backCameraName: String? = null
    /**
     * Name of the camera currently in use. It is null only when neither a front nor a back name
     * was found.
     */
    private var selectedCameraName: String? = null

    /**
     * At most one of these two fields is set in init, chosen by Camera2 support. Both stay null
     * when there is no camera name.
     */
    private var cameraCapturer: CameraCapturer? = null
    private var camera2Capturer: Camera2Capturer? = null

    init {
        enumerateCameras()

        // Prefer the front camera, fall back to the back camera
        selectedCameraName = if (frontCameraName != null) {
            frontCameraName
        } else {
            backCameraName
        }

        selectedCameraName?.let {
            if (supportsCamera2()) {
                this.cameraCapturer = null
                camera2Capturer = Camera2Capturer(appContext, it)
            } else {
                camera2Capturer = null
                cameraCapturer = CameraCapturer(appContext, it)
            }
        }
    }

    fun isFrontCameraSelected(): Boolean {
        // Different fallbacks so that two missing names never count as a match
        return (selectedCameraName ?: "a") == (frontCameraName ?: "b")
    }

    /**
     * Toggles by name. For example, with front "1", back "0" and "1" selected, it selects "0" and
     * tells the capturer to switch to it. When the target facing has no camera, both the selection
     * and the capturer stay unchanged.
     */
    fun switchCamera() {
        if (isFrontCameraSelected()) {
            backCameraName?.let {
                selectedCameraName = it
                camera2Capturer?.switchCamera(it)
                cameraCapturer?.switchCamera(it)
            }
        } else {
            frontCameraName?.let {
                selectedCameraName = it
                camera2Capturer?.switchCamera(it)
                cameraCapturer?.switchCamera(it)
            }
        }
    }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        context: Context?,
        capturerObserver: CapturerObserver?
    ) {
        // If any argument is null, neither capturer is initialized and the call returns without
        // effect.
        if (surfaceTextureHelper != null && context != null && capturerObserver != null) {
            camera2Capturer?.initialize(surfaceTextureHelper, context, capturerObserver)
            cameraCapturer?.initialize(surfaceTextureHelper, context, capturerObserver)
        }
    }

    override fun isScreencast(): Boolean {
        // Asks whichever capturer exists, preferring the Camera2 one, and returns false when there
        // is none.
        return camera2Capturer?.isScreencast ?: cameraCapturer?.isScreencast ?: false
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        camera2Capturer?.startCapture(width, height, framerate)
        cameraCapturer?.startCapture(width, height, framerate)
    }

    override fun stopCapture() {
        camera2Capturer?.stopCapture()
        cameraCapturer?.stopCapture()
    }

    private fun supportsCamera2(): Boolean {
        return Camera2Capturer.isSupported(appContext)
    }

    private fun enumerateCameras() {
        if (supportsCamera2()) {
            val enumerator = Camera2Enumerator(appContext)
            for (deviceName in enumerator.deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    frontCameraName = deviceName
                } else if (enumerator.isBackFacing(deviceName)) {
                    backCameraName = deviceName
                }
            }
        } else {
            // On the Camera1 path, any device that is not front-facing counts as the back camera.
            val enumerator = Camera1Enumerator()
            for (deviceName in enumerator.deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    frontCameraName = deviceName
                } else {
                    backCameraName = deviceName
                }
            }
        }
    }
}
