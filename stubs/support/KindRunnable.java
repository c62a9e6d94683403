// Stand-in for a renamed lambda class of Firebase App Check: kind 5 runs a token refresh.
package support;

import tokencheck.RefreshScheduler;

public final class KindRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public KindRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((RefreshScheduler) target).refresh();
    }
}
