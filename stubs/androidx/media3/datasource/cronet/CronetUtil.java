// Stand-in for media3's CronetUtil: no Cronet provider is installed here, so there is no engine.
package androidx.media3.datasource.cronet;

import android.content.Context;
import org.chromium.net.CronetEngine;

public final class CronetUtil {
    private CronetUtil() {
    }

    /** The engine of the best Cronet provider, or null when none is available (as here). */
    public static CronetEngine buildCronetEngine(Context context) {
        return null;
    }
}
