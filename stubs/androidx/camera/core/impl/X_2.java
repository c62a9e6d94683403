// Stand-in for a shrinker-merged critical section; kind 11 is DataTransport's schedule step that
// persists the decorated event for its context.
package androidx.camera.core.impl;

import events.TransportContext;
import events.TransportEvent;
import store.EventStore;
import transport.EventScheduler;

public final class X_2 implements EventStore.CriticalSection {
    private final Object a;
    private final Object b;
    private final Object c;
    private final int kind;

    public X_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        if (kind == 11) {
            ((EventStore) ((EventScheduler) a).guard).persist((TransportContext) b, (TransportEvent) c);
        }
        return null;
    }
}
