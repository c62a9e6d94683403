// Stand-in for the firebase_messaging Flutter plug-in: m is setAutoInitEnabled's background step.
package io.flutter.plugins.firebase.messaging;

import app.tasks2.TaskCompletionSource;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps auto-init in a field only, whereas the real plug-in sets and reads it on
 * FirebaseMessaging.
 */
public class FlutterFirebaseMessagingPlugin {
    public volatile boolean autoInitEnabled;

    public static void m(FlutterFirebaseMessagingPlugin plugin, Map<String, Object> arguments, TaskCompletionSource completion) {
        try {
            plugin.autoInitEnabled = (Boolean) Objects.requireNonNull(arguments.get("enabled"));
            completion.setResult(Collections.singletonMap("isAutoInitEnabled", plugin.autoInitEnabled));
        } catch (Exception exception) {
            completion.setException(exception);
        }
    }
}
