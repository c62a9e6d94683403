// Stand-in for media3's SubtitleExtractor: the parsed cue samples; a is its parser's output lambda,
// keeping the samples at or after the seek time.
package androidx.media3.extractor.text;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleExtractor {
    public final List<CuesWithTiming> samples = new ArrayList<>();
    public long seekTimeUs;

    public static void a(SubtitleExtractor extractor, CuesWithTiming cues) {
        if (cues.startTimeUs >= extractor.seekTimeUs) {
            extractor.samples.add(cues);
        }
    }
}
