// Stand-in for WorkManager's renamed Logger: d the shared logger, a a debug line.
package androidx.work;

import android.util.Log;

public class v_2 {
    private static final v_2 INSTANCE = new v_2();

    public static v_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
