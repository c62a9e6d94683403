// Stand-in for media3's DecoderReuseEvaluation: whether a decoder is kept across a format change.
package androidx.media3.exoplayer;

import androidx.media3.common.Format;

public final class DecoderReuseEvaluation {
    public final String decoderName;
    public final Format oldFormat;
    public final Format newFormat;
    public final int result;

    public DecoderReuseEvaluation(String decoderName, Format oldFormat, Format newFormat, int result) {
        this.decoderName = decoderName;
        this.oldFormat = oldFormat;
        this.newFormat = newFormat;
        this.result = result;
    }
}
