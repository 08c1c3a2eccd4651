// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

/** Lists the hardware video decoders. The EGL context does not change the list. */
public class HardwareVideoDecoderFactory {
    public HardwareVideoDecoderFactory(Object sharedContext) {
    }

    public VideoCodecInfo[] getSupportedCodecs() {
        return HardwareCodecs.supported(false);
    }
}
