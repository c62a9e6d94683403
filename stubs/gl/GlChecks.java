// Stand-in for CameraX's GL renderer checks.
package gl;

public final class GlChecks {
    public static void checkInitialized(boolean expected, boolean initialized) {
        if (expected != initialized) {
            throw new IllegalStateException(expected ? "OpenGlRenderer is not initialized" : "OpenGlRenderer is already initialized");
        }
    }

    public static void checkGlThread(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Method call must be called on the GL thread.");
        }
    }
}
