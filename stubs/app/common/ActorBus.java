// Stand-in for a message bus (renamed): flush delivers the queued messages in order.
package app.common;

import java.util.ArrayDeque;

public class ActorBus {
    public final ArrayDeque<Runnable> queued = new ArrayDeque<>();

    public void flush() {
        Runnable next;
        while ((next = queued.poll()) != null) {
            next.run();
        }
    }
}
