// Stand-in for Sentry's connection status provider: keeps its observers (renamed add d, remove e).
package io.sentry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IConnectionStatusProvider {
    final List<F_2> observers = new CopyOnWriteArrayList<>();

    public boolean d(F_2 observer) {
        return observers.add(observer);
    }

    public void e(F_2 observer) {
        observers.remove(observer);
    }
}
