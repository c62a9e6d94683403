// Stand-in for a renamed API 26 helper (media3 mediacodec.a_2): i() makes a PictureInPictureParams builder.
package androidx.media3.exoplayer.mediacodec;

import android.app.PictureInPictureParams;

public final class a_2 {
    private a_2() {
    }

    public static PictureInPictureParams.Builder i() {
        return new PictureInPictureParams.Builder();
    }
}
