// Stand-in for media3's ListenerSet: listeners, queued events sent to each, then each told the
// iteration finished with the flags of the events sent.
package androidx.media3.common.util;

import android.os.Looper;
import androidx.media3.common.FlagSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    public interface IterationFinishedEvent<T> {
        void invoke(T listener, FlagSet eventFlags);
    }

    private final IterationFinishedEvent<T> iterationFinishedEvent;
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> queued = new ArrayList<>();

    /**
     * The looper is ignored: events run at once on the caller's thread, while media3 delivers them
     * on that looper's thread.
     */
    public ListenerSet(Looper looper, IterationFinishedEvent<T> iterationFinishedEvent) {
        this.iterationFinishedEvent = iterationFinishedEvent;
    }

    public void add(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public void queueEvent(int eventFlag, Event<T> event) {
        queued.add(new Object[] {eventFlag, event});
    }

    @SuppressWarnings("unchecked")
    public void flushEvents() {
        if (queued.isEmpty()) {
            return;
        }
        FlagSet.Builder flags = new FlagSet.Builder();
        List<Object[]> events = new ArrayList<>(queued);
        queued.clear();
        for (Object[] e : events) {
            flags.add((Integer) e[0]);
            for (T listener : listeners) {
                ((Event<T>) e[1]).invoke(listener);
            }
        }
        FlagSet sent = flags.build();
        for (T listener : listeners) {
            iterationFinishedEvent.invoke(listener, sent);
        }
    }

    public void sendEvent(int eventFlag, Event<T> event) {
        queueEvent(eventFlag, event);
        flushEvents();
    }

    public void release() {
        listeners.clear();
        queued.clear();
    }
}
