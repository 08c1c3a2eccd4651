// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

/** The surface a capturer draws its frames into; the stand-in's capturers deliver no frames. */
public class SurfaceTextureHelper {
    public SurfaceTextureHelper() {
    }
}
