// Stand-in for WorkManager's Logger under its renamed name: d the shared logger, a a debug line.
package androidx.work;

public class v_2 extends Logger {
    private static final v_2 INSTANCE = new v_2();

    public static v_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        debug(tag, message);
    }
}
