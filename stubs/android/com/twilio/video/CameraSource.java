// Stand-in for Twilio Programmable Video for Android (com.twilio:video-android), written for this
// project because the SDK is not served: it holds only the members the app calls.
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.CapturerObserver;
import tvi.webrtc.SurfaceTextureHelper;

/**
 * What the two camera capturers share: the selected camera id, and capture that starts and stops
 * on the observer given at initialize. The stand-in delivers no frames.
 */
abstract class CameraSource implements VideoCapturer {
    private String cameraId;
    private CapturerObserver observer;
    private boolean capturing;

    CameraSource(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }

    /** Selects another camera; a running capture goes on from the new camera. */
    public void switchCamera(String newCameraId) {
        cameraId = newCameraId;
    }

    public boolean isCapturing() {
        return capturing;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (observer != null) observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (observer != null) observer.onCapturerStopped();
    }
}
