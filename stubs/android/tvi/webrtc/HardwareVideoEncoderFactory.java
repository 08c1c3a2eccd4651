// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

/** Lists the hardware video encoders. The EGL context and the two flags do not change the list. */
public class HardwareVideoEncoderFactory {
    public HardwareVideoEncoderFactory(Object sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }

    public VideoCodecInfo[] getSupportedCodecs() {
        return HardwareCodecs.supported(true);
    }
}
