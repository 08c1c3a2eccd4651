// Stand-in for the WebRTC classes that Twilio Programmable Video for Android ships in package
// tvi.webrtc, written for this project because the SDK is not served: only the members the app calls.
package tvi.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** The device's hardware video codecs, from MediaCodecList (software codecs are left out). */
final class HardwareCodecs {
    private HardwareCodecs() {
    }

    static VideoCodecInfo[] supported(boolean encoders) {
        List<VideoCodecInfo> found = new ArrayList<>();
        add(found, encoders, "video/x-vnd.on2.vp8", "VP8");
        add(found, encoders, "video/avc", "H264");
        return found.toArray(new VideoCodecInfo[0]);
    }

    private static void add(List<VideoCodecInfo> found, boolean encoders, String mime, String name) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoders || !isHardware(info)) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    found.add(new VideoCodecInfo(name));
                    return;
                }
            }
        }
    }

    private static boolean isHardware(MediaCodecInfo info) {
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.startsWith("omx.sec.");
    }
}
