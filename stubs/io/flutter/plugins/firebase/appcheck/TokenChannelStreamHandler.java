// Stand-in for the firebase_app_check plug-in's token stream: each new token goes to the Dart sink.
package io.flutter.plugins.firebase.appcheck;

import io.flutter.plugin.common.EventChannel;
import java.util.HashMap;
import java.util.Map;
import tokencheck.ParsedToken;
import tokenapi.AppToken;

/**
 * onListen and onCancel only keep or drop the sink, whereas the plug-in's handler also adds and
 * removes an App Check token listener.
 */
public class TokenChannelStreamHandler implements EventChannel.StreamHandler {
    public EventChannel.EventSink sink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }

    public static void a(TokenChannelStreamHandler handler, AppToken token) {
        if (handler.sink != null) {
            Map<String, Object> event = new HashMap<>();
            event.put("token", ((ParsedToken) token).token);
            handler.sink.success(event);
        }
    }
}
