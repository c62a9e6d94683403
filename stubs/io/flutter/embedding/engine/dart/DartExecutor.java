// Stand-in for the Flutter embedding's DartExecutor: it is the messenger, keeping handlers by channel
// name; what the app sends to the Dart side goes to the listener the host sets.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public interface DartListener {
        void onMessage(String channel, String method, Object arguments);
    }

    private final Map<String, Object> handlers = new HashMap<>();
    private DartListener listener;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public Object getHandler(String channel) {
        return handlers.get(channel);
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        if (listener != null) {
            listener.onMessage(channel, method, arguments);
        }
    }
}
