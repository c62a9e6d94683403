// Stand-in for a renamed API 30 helper (media3 mediaparser.a_2): o lists the package's historical exit reasons.
package androidx.media3.exoplayer.source.mediaparser;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    public static List<ApplicationExitInfo> o(ActivityManager manager, String packageName) {
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
