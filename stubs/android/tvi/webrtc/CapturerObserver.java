// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

/** Told when a capturer starts and stops. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
