// Stand-in for a message receiver (renamed): hands its received message to its listener.
package app.triggers;

import java.util.function.Consumer;

public class Receiver {
    public final Object message;
    public final Consumer<Object> listener;

    public Receiver(Object message, Consumer<Object> listener) {
        this.message = message;
        this.listener = listener;
    }

    public static void dispatchReceivedMessage(Receiver receiver) {
        receiver.listener.accept(receiver.message);
    }
}
