// Stand-in for media3's SeiReader: the SEI messages it took, by sample time (a is its consumer lambda).
package androidx.media3.extractor.ts;

import androidx.media3.common.util.ParsableByteArray;
import java.util.ArrayList;
import java.util.List;

public final class SeiReader {
    public final List<Long> sampleTimesUs = new ArrayList<>();
    public final List<byte[]> messages = new ArrayList<>();

    public static void a(SeiReader reader, long presentationTimeUs, ParsableByteArray seiBuffer) {
        byte[] message = new byte[seiBuffer.bytesLeft()];
        seiBuffer.readBytes(message, 0, message.length);
        reader.sampleTimesUs.add(presentationTimeUs);
        reader.messages.add(message);
    }
}
