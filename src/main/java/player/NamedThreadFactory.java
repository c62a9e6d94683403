/*
 * A thread factory that names each thread it creates according to its kind. Kind 0 gets one fixed
 * name, and every other kind shares a second name.
 */
package player;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch(this.kind) {
            case 0:
                return new Thread(runnable, "MangoPlayerLevels");
            // Any nonzero kind ends up here, not just 1.
            default:
                return new Thread(runnable, "MangoApkVerification");
        }
    }
}
