// Stand-in for FirebaseApp: its name, options and data-collection flag.
package appcore;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AppInstance {
    public final String name;
    public final Map<String, String> options;
    public boolean dataCollectionDefaultEnabled = true;

    public AppInstance(String name, Map<String, String> options) {
        this.name = name;
        this.options = options;
    }

    /** The app's name and application id, each URL-safe Base64, joined by "+". */
    public String persistenceKey() {
        String appId = options.get("appId");
        return encode(name) + "+" + encode(appId == null ? "" : appId);
    }

    private static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
