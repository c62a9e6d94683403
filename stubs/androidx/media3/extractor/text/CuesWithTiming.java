// Stand-in for media3's CuesWithTiming: cue texts shown from a start time for a duration.
package androidx.media3.extractor.text;

import java.util.List;

public final class CuesWithTiming {
    public final List<CharSequence> cues;
    public final long startTimeUs;
    public final long durationUs;

    public CuesWithTiming(List<CharSequence> cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
