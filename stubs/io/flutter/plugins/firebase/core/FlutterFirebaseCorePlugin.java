// Stand-in for the firebase_core Flutter plug-in: j is the background step describing an app to Dart.
package io.flutter.plugins.firebase.core;

import app.tasks2.TaskCompletionSource;
import appcore.AppInstance;
import java.util.HashMap;
import java.util.Map;

public class FlutterFirebaseCorePlugin {
    public static void j(FlutterFirebaseCorePlugin plugin, AppInstance app, TaskCompletionSource completion) {
        try {
            Map<String, Object> response = new HashMap<>();
            response.put("name", app.name);
            response.put("options", new HashMap<>(app.options));
            response.put("isAutomaticDataCollectionEnabled", app.dataCollectionDefaultEnabled);
            completion.setResult(response);
        } catch (Exception exception) {
            completion.setException(exception);
        }
    }
}
